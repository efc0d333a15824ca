/*
 * Retries a payment from the reward dialog. With no network it only shows a toast and leaves the
 * dialog open; otherwise it starts the channel as a PayTask and dismisses the dialog.
 */
package app.effect.home

import androidx.fragment.app.FragmentActivity
import base.util.NetworkUtil
import app.common.money.channel.PayChannel
import com.cool.libcoolmoney.ui.dialog.ProductDialog as RewardDialog
import app.common.money.ui.task.PayTask
import app.toast.util.ToastUtil
import com.syrovio.xeffect.App
import com.slightlysweetcam.youtuo.studio.R

internal class NetworkRetryAction(
    private val payChannel: PayChannel,
    private val activity: FragmentActivity,
    private val host: EffectFragment,
    private val dialog: RewardDialog
) : () -> Unit {
    override fun invoke() {
        if (!NetworkUtil.isNetworkAvailable(App.getContext())) {
            ToastUtil.show(R.string.coolmoney_net_work_error)
        } else {
            (payChannel as? PayTask)?.start(
                activity,
                null,
                11,
                "3",
                RewardDialog.REWARD_SCENE
            )
            // The dialog is dismissed even when the channel is not a PayTask.
            dialog.dismiss()
        }
    }
}
