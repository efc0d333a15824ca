// Stand-in for the interstitial ad shown on returning from a wallpaper to the main screen: no ad is ever available.
package com.syrovio.xeffect.ad.open_screen_flow

import android.app.Activity

class WpBackMainInterAdMgr(activity: Activity, flag: Boolean) : InterAdMgr(activity, flag)
