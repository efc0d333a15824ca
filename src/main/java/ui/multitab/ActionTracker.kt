/*
 * Process-wide record of the entrances opened from the main screen. record appends a type and
 * turns tracking on, updateAction replaces the last type, and currentTab reads it. back consults
 * tracking, which nothing here resets.
 */
package ui.multitab

import android.app.Activity
import com.cool.base.base.BaseSupportActivity
import com.syrovio.xeffect.ui.guide.UserGuideMgr
import com.syrovio.xeffect.ui.main.SyrovioMainActivity

/**
 * Records the feature entrances opened from the main screen; the last one is the current tab.
 */
object ActionTracker {
    var tracking = false
    var count = 0
    val actions = mutableListOf<Int>()

    fun record(type: Int) {
        tracking = true
        actions += type
        count++
    }

    fun updateAction(type: Int) {
        if (actions.isEmpty()) {
            actions += type
        } else {
            // On an empty list updateAction appends instead, so it never indexes out of bounds.
            actions[actions.size - 1] = type
        }
    }

    /**
     * 0 when nothing has been recorded.
     */
    fun currentTab(): Int = actions.lastOrNull() ?: 0

    /**
     * Finishes the screen; after a tracked entrance it returns to the main screen (singleTask)
     * and shows the "more features" tip there.
     */
    fun back(activity: Activity) {
        activity.finish()
        if (tracking) {
            SyrovioMainActivity.start(activity)
            (UserGuideMgr.activityRef?.get() as? BaseSupportActivity)?.showTipDialog()
        }
    }
}
