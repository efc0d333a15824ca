/*
 * Holds a message until show builds an AlertDialog with it and a single OK button; text starts
 * empty, so calling show before setMessage shows an empty message.
 */
package lib.effect.app.ui.dialog

import android.app.Activity

import androidx.appcompat.app.AlertDialog

/**
 * Tells the outcome of setting the call show; the activity stays open after OK.
 */
class SetCallShowDialog {

    private var text: String = ""

    fun setMessage(msg: String) {
        text = msg
    }

    fun show(activity: Activity) {
        AlertDialog.Builder(activity)
                .setMessage(text)
                .setPositiveButton(android.R.string.ok, null)
                .show()
    }
}
