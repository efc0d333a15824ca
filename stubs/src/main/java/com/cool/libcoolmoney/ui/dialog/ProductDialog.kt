// Stand-in for the billing/money service: it always answers unpaid.
package com.cool.libcoolmoney.ui.dialog

import android.app.AlertDialog
import android.content.DialogInterface
import androidx.fragment.app.FragmentActivity
import com.slightlysweetcam.youtuo.studio.R

/**
 * Product offer with a pay button; the pay button calls payListener and leaves closing to it.
 */
class ProductDialog(private val activity: FragmentActivity, from: String) {
    var payListener: (() -> Unit)? = null
    private var dialog: AlertDialog? = null

    fun show() {
        val d = AlertDialog.Builder(activity)
            .setTitle(R.string.unlock_vip)
            .setPositiveButton(android.R.string.ok, null)
            .setNegativeButton(android.R.string.cancel, null)
            .show()
        d.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener { payListener?.invoke() }
        dialog = d
    }

    fun dismiss() {
        dialog?.dismiss()
    }

    companion object {
        const val REWARD_SCENE = 1
    }
}
