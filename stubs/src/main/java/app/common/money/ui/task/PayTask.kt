// Stand-in for the billing/money service: it always answers unpaid.
package app.common.money.ui.task

import android.util.Log
import androidx.fragment.app.FragmentActivity
import app.common.money.channel.PayChannel

open class PayTask : PayChannel() {
    val statisticId: String? = null

    fun start(activity: FragmentActivity, extra: Any?, code: Int, from: String, scene: Int) {
        Log.d("PayTask", "start $code $from $scene: unpaid")
    }
}
