/*
 * Turns one full linear rotation per second, repeating without end. The spin starts on attach
 * while visible, or on becoming visible while attached; clearAnimation stops it whenever the view
 * is hidden or gone.
 */
package com.syrovio.xeffect.ui.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import androidx.appcompat.widget.AppCompatImageView

/**
 * Loading spinner: turns around its centre while it is attached and visible.
 */
class RotateView(context: Context, attrs: AttributeSet?) : AppCompatImageView(context, attrs) {

    private val spin = RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f).apply {
        duration = 1000
        repeatCount = Animation.INFINITE
        interpolator = LinearInterpolator()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (visibility == VISIBLE) startAnimation(spin)
    }

    // A parent still draws a hidden child that runs an animation, so the turn stops while hidden.
    override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)
        // Setting VISIBLE again restarts the turn from 0 degrees.
        if (visibility != VISIBLE) clearAnimation() else if (isAttachedToWindow) startAnimation(spin)
    }
}
