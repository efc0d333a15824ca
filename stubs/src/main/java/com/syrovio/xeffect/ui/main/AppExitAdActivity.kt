// Stand-in for the exit interstitial ad screen: no ad is ever available, so it is never started.
package com.syrovio.xeffect.ui.main

import android.app.Activity
import android.content.Context
import android.util.Log

class AppExitAdActivity : Activity() {

    companion object {
        @JvmStatic
        fun launch(context: Context, from: Int, activity: Activity) {
            Log.d("AppExitAd", "launch from $from: no ad")
        }
    }
}
