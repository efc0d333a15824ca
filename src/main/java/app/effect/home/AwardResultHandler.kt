/*
 * Shows the reward dialog when an activity request returns. Any throwable ends the call without a
 * dialog. On success, if the host still has an activity that is not finishing, the handler stores
 * a weak activity reference in the shared MainViewModel and opens AwardDialog with the first
 * award's content. It also tracks the award shown when the config's task is a PayTask.
 */
package app.effect.home

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import app.common.money.api.error.MoneyException
import com.cool.libcoolmoney.event.RewardConfig
import app.core.main.tracking.Analytics as MoneyStatistics
import app.common.money.ui.dialog.award.AwardDialog
import app.common.money.ui.task.PayTask
import ui.multitab.MainViewModel
import com.cool.libcoolmoney.api.entity.ActivityResult
import java.lang.ref.WeakReference

class AwardResultHandler(
    private val host: EffectFragment,
    private val moneyConfig: RewardConfig
) : (ActivityResult?, Throwable?) -> Unit {
    override fun invoke(result: ActivityResult?, throwable: Throwable?) {
        if (throwable != null) {
            if (throwable is MoneyException) {
                return
            }
        } else {
            host.activity?.takeIf { !it.isFinishing }?.let { activity ->

                val viewModel = ViewModelProvider(activity).get(MainViewModel::class.java)
                viewModel.activityRef = WeakReference<FragmentActivity>(activity)

                AwardDialog(activity, viewModel.adLoader, "9")
                    .apply {
                        // A missing result or award falls back to the content "0".
                        showAward(result?.firstAward?.content ?: "0")
                        closeAction = NoOpAction
                    }

                (moneyConfig.task as? PayTask)?.let { task ->
                    MoneyStatistics.trackAwardShow(task.statisticId)
                }
            }
        }
    }
}
