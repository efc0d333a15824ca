// Stand-in for the reward-ad SDK: no reward ad is ever available, so every show fails.
package lib.video.core.ad

import android.app.Activity

/**
 * A granted reward would be posted as BusEvent(requestId) on RxBus; this stand-in never grants one.
 */
class RewardAdHelper {

    fun show(activity: Activity, requestId: Int, onShow: Runnable, onClose: Runnable, onFail: Runnable) {
        onFail.run()
    }

    companion object {
        @JvmStatic
        fun create(activity: Activity, id: Int, unitId: String): RewardAdHelper = RewardAdHelper()
    }
}
