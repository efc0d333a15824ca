/*
 * Keeps weak references to an activity and a fragment, so holding them here never keeps either
 * screen alive.
 */
package com.syrovio.xeffect.ui.guide

import android.app.Activity
import androidx.fragment.app.Fragment
import java.lang.ref.WeakReference

object UserGuideMgr {
    var activityRef: WeakReference<Activity>? = null
    var fragmentRef: WeakReference<Fragment>? = null

    // No guide is ever queued in this build.
    fun showPending() {
    }
}
