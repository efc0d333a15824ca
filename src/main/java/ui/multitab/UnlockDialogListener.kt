/*
 * Dismisses the tip dialog, then opens the chosen feature type on the main activity.
 */
package ui.multitab

import app.effects.home.data.EffectClickData
import com.syrovio.xeffect.ui.main.SyrovioMainActivity

class UnlockDialogListener(
    private val activity: SyrovioMainActivity,
    private val dialog: TipDialog
) : (Int) -> Unit {

    override fun invoke(type: Int) {
        dialog.dismiss()
        activity.openFeature(EffectClickData(type, 0, ""))
    }
}
