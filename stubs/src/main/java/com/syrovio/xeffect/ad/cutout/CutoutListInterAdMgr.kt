// Stand-in for the interstitial ad of the cutout list: no ad is ever available.
package com.syrovio.xeffect.ad.cutout

import android.app.Activity
import com.syrovio.xeffect.ad.open_screen_flow.InterAdMgr

class CutoutListInterAdMgr(activity: Activity, flag: Boolean) : InterAdMgr(activity, flag)
