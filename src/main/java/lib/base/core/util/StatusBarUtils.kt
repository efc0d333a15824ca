/*
 * Window helpers for edge-to-edge system bars. They set flags, bar colors and system UI visibility
 * bits on an activity's window, and pad a view by the status bar height. setStatusBarTransparent
 * chains setTranslucent and, when dark is true, setDarkMode.
 */
package lib.base.core.util

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.WindowManager

object StatusBarUtils {
    /**
     * Draws the content under a transparent status bar.
     */
    @JvmStatic
    fun setTranslucent(activity: Activity) {
        val window = activity.window
        // The translucent-status flag is cleared because, while it is set, the window ignores
        // statusBarColor.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = Color.TRANSPARENT
        // The bits are ORed into the current visibility, so flags set earlier, such as a light
        // status bar, are kept; the layout flags let content extend under the bar.
        window.decorView.systemUiVisibility = window.decorView.systemUiVisibility or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
    }

    /**
     * Dark status bar icons, for a light background.
     */
    @JvmStatic
    fun setDarkMode(activity: Activity) {
        val decorView = activity.window.decorView
        decorView.systemUiVisibility = decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
    }

    @JvmStatic
    fun setStatusBarTransparent(activity: Activity, dark: Boolean) {
        setTranslucent(activity)
        if (dark) setDarkMode(activity)
    }

    @JvmStatic
    fun setNavigationBarTransparent(activity: Activity, dark: Boolean) {
        val window = activity.window
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.navigationBarColor = Color.TRANSPARENT
        // The light navigation bar bit is added only when dark is true; it is never cleared here.
        if (dark) window.decorView.systemUiVisibility = window.decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
    }

    /**
     * Pads the top of the view by the status bar height, so that it sits below the bar.
     */
    @JvmStatic
    fun applyStatusBarPadding(context: Context, view: View?) {
        view ?: return
        // The height comes from the platform dimen; if that is not found the id is 0, and the top
        // padding becomes 0.
        val id = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        val height = if (id > 0) context.resources.getDimensionPixelSize(id) else 0
        view.setPadding(view.paddingLeft, height, view.paddingRight, view.paddingBottom)
    }
}
