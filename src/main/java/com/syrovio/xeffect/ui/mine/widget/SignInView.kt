/*
 * A card whose only content is a button made in code with the sign-in label; setSignInBtnClick
 * replaces any earlier action, so only the last one given runs.
 */
package com.syrovio.xeffect.ui.mine.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.Button
import android.widget.FrameLayout
import com.slightlysweetcam.youtuo.studio.R

/**
 * Sign-in card of the mine tab: one sign-in button.
 */
class SignInView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    private val signInButton = Button(context)

    init {
        signInButton.setText(R.string.sign_in)
        addView(signInButton)
    }

    fun setSignInBtnClick(action: () -> Unit) {
        signInButton.setOnClickListener { action() }
    }
}
