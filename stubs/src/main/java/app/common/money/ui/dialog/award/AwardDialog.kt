// Stand-in for the billing/money service: it always answers unpaid.
package app.common.money.ui.dialog.award

import android.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import com.syrovio.xeffect.ad.banner.AdLoader

class AwardDialog(private val activity: FragmentActivity, adLoader: AdLoader?, from: String) {
    var closeAction: (() -> Unit)? = null

    fun showAward(amount: String) {
        AlertDialog.Builder(activity)
            .setMessage("+$amount")
            .setPositiveButton(android.R.string.ok, null)
            .setOnDismissListener { closeAction?.invoke() }
            .show()
    }
}
