/*
 * The constructor makes the layout clickable and sets the theme's selectableItemBackground as its
 * foreground, so the ripple draws above the children rather than under them.
 */
package com.cool.base.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * Clickable row that shows the theme's touch ripple over its children.
 */
open class RippleView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    init {
        isClickable = true
        val attributes = context.obtainStyledAttributes(intArrayOf(android.R.attr.selectableItemBackground))
        foreground = attributes.getDrawable(0)
        attributes.recycle()
    }
}
