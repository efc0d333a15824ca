/*
 * setCount rebuilds one oval dot per page and re-applies the remembered selection, clamped into
 * the new range. select recolours every dot: white for the chosen index and half-transparent white
 * for the others.
 */
package com.syrovio.xeffect.ui.home

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout

/**
 * Row of dots under the banner; the dot of the shown page is highlighted.
 */
class BannerIndicator(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    private var selectedIndex = 0

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER
    }

    fun setCount(n: Int) {
        removeAllViews()
        // 6 dp in pixels, also used for the gaps: on a density of 2 that gives 12 px dots with 6
        // px on each side.
        val size = (6 * resources.displayMetrics.density).toInt()
        for (i in 0 until n) {
            val dot = View(context)
            dot.background = GradientDrawable().apply { shape = GradientDrawable.OVAL }
            val lp = LayoutParams(size, size)
            lp.setMargins(size / 2, 0, size / 2, 0)
            addView(dot, lp)
        }
        // Example: with index 5 remembered and 3 dots, dot 2 is selected. With 0 dots the clamp
        // gives 0 and select finds no dot to colour.
        select(selectedIndex.coerceAtMost(n - 1).coerceAtLeast(0))
    }

    fun select(i: Int) {
        selectedIndex = i
        for (index in 0 until childCount) {
            val dot = getChildAt(index).background as GradientDrawable
            dot.setColor(if (index == i) Color.WHITE else 0x80FFFFFF.toInt())
        }
    }
}
