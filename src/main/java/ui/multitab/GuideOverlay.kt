/*
 * Adds a blocking loading layer above everything in an activity's decor view and removes it when
 * loading finishes. Only the most recent layer is remembered, so attaching twice before finishing
 * leaves the first layer in place.
 */
package ui.multitab

import android.app.Activity
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar

/**
 * A translucent full-screen layer with a progress bar; it takes all touches until removed.
 */
class GuideOverlay {

    private var layer: View? = null

    fun attach(activity: Activity) {
        val frame = FrameLayout(activity)
        // Clickable, so taps stop at the layer instead of reaching the views below.
        frame.isClickable = true
        frame.setBackgroundColor(Color.parseColor("#99000000"))
        frame.addView(
            ProgressBar(activity),
            FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER)
        )
        (activity.window.decorView as ViewGroup).addView(
            frame,
            ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        )
        layer = frame
    }

    fun onLoadFinished() {
        // Removing through the parent copes with a layer that is already detached, and clearing
        // layer makes a second call do nothing.
        layer?.let { (it.parent as? ViewGroup)?.removeView(it) }
        layer = null
    }
}
