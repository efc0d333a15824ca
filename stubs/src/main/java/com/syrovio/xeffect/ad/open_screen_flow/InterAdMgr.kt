// Stand-in for the interstitial ad SDK: no interstitial ad is ever available.
package com.syrovio.xeffect.ad.open_screen_flow

import android.app.Activity
import android.app.Application
import android.os.Bundle
import androidx.lifecycle.LifecycleObserver
import java.lang.ref.WeakReference

open class InterAdMgr(activity: Activity, flag: Boolean) : LifecycleObserver {
    var activityRef: WeakReference<Activity>? = null

    val lifecycleCallbacks: Application.ActivityLifecycleCallbacks = object : Application.ActivityLifecycleCallbacks {
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
        override fun onActivityStarted(activity: Activity) {}
        override fun onActivityResumed(activity: Activity) {}
        override fun onActivityPaused(activity: Activity) {}
        override fun onActivityStopped(activity: Activity) {}
        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        override fun onActivityDestroyed(activity: Activity) {}
    }
}
