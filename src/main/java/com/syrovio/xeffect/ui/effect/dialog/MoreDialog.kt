/*
 * Builds a plain item-list dialog from the label array and maps the tapped row index back to an
 * action type through a parallel array. Each show builds a new dialog and keeps only the latest
 * one for dismiss.
 */
package com.syrovio.xeffect.ui.effect.dialog

import android.app.Activity

import androidx.appcompat.app.AlertDialog

import com.slightlysweetcam.youtuo.studio.R

/**
 * Lists the other features; tapping a row passes that row's action type to onSelect.
 */
class MoreDialog(private val activity: Activity) {

    var onSelect: ((Int) -> Unit)? = null

    private var dialog: AlertDialog? = null

    /**
     * Index-aligned with labels, so both arrays must keep the same length and order. For example,
     * row 4 (cutout) reports type 4 and row 10 (erase) reports type 13; types 5, 7 and 12 are not
     * offered.
     */
    private val types = intArrayOf(0, 1, 2, 3, 4, 6, 8, 9, 10, 11, 13)
    private val labels = intArrayOf(
            R.string.effect_aging,
            R.string.effect_filter,
            R.string.effect_cartoon,
            R.string.effect_hair_color,
            R.string.effect_cutout,
            R.string.effect_young,
            R.string.effect_hairstyle,
            R.string.effect_calling,
            R.string.effect_one_button_change,
            R.string.effect_baby,
            R.string.effect_earse)

    fun show() {
        val items = Array<CharSequence>(labels.size) { activity.getString(labels[it]) }
        dialog = AlertDialog.Builder(activity)
                .setItems(items) { _, which -> onSelect?.invoke(types[which]) }
                .show()
    }

    fun dismiss() {
        dialog?.dismiss()
    }
}
