// Stand-in for the interstitial ad shown on entering the main screen: no ad is ever available.
package com.syrovio.xeffect.ad.open_screen_flow

import android.app.Activity

class EnterMainInterAdMgr(activity: Activity, flag: Boolean) : InterAdMgr(activity, flag) {
    fun showAd() {
    }
}
