/*
 * Builds a list dialog of fixed feature entrances, each pairing a type number with a string
 * resource, without the entry for the current tab. Once a caller registers lifecycleObserver, the
 * dialog is dismissed on ON_DESTROY. A chosen row dismisses the dialog first and then reports its
 * type.
 */
package ui.multitab

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleObserver
import com.slightlysweetcam.youtuo.studio.R

/**
 * Lists the feature entrances other than [tab]. Tapping one dismisses the dialog and passes its
 * type to [clickListener].
 */
class TipDialog(
    private val activity: Activity,
    private val tab: Int,
    private val message: String,
    private val cancelable: Boolean
) {
    private var dialog: AlertDialog? = null
    var clickListener: ((Int) -> Unit)? = null
    // Kept for an unlock reward, which this build never grants.
    var unlockListener: ((Int) -> Unit)? = null

    val lifecycleObserver: LifecycleObserver = LifecycleEventObserver { _, event ->
        if (event == Lifecycle.Event.ON_DESTROY) {
            dismiss()
        }
    }

    fun show() {
        // Filtering shifts positions, so rows map back to types through entries; with tab 4, the
        // second row is type 9.
        val entries = listOf(
            0 to R.string.effect_aging,
            4 to R.string.effect_cutout,
            9 to R.string.effect_calling,
            10 to R.string.effect_one_button_change,
            11 to R.string.effect_baby
        ).filter { it.first != tab }
        dialog = AlertDialog.Builder(activity)
            .setTitle(message)
            .setCancelable(cancelable)
            .setItems(entries.map { activity.getString(it.second) }.toTypedArray()) { _, which ->
                dismiss()
                clickListener?.invoke(entries[which].first)
            }
            .show()
    }

    fun dismiss() {
        // Does nothing before show, while dialog is still null.
        dialog?.dismiss()
    }
}
