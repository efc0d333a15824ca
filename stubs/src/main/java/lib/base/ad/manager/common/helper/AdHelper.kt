// Stand-in for the reward-ad SDK helper: no ad is ever ready, and nothing is unlocked (billing answers unpaid).
package lib.base.ad.manager.common.helper

import android.util.Log

object AdHelper {

    @JvmStatic
    fun getAdUnitId(index: Int): String = ""

    @JvmStatic
    fun isAdReady(): Boolean = false

    @JvmStatic
    fun isUnlocked(): Boolean = false

    @JvmStatic
    fun logEvent(event: String) {
        Log.d("AdHelper", "logEvent $event")
    }
}
