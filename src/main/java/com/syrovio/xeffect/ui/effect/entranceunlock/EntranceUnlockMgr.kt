/*
 * Decides per tap whether a gated feature may run. Types with an entry in UNLOCK_KEYS spend one
 * stored unlock from the shared unlock preferences, and when none are left the unlock dialog takes
 * the tap. The dialog's watch button shows a reward ad when one is ready and otherwise shows a
 * network-failure toast. Its VIP button opens the product dialog.
 */
package com.syrovio.xeffect.ui.effect.entranceunlock

import android.app.Activity
import android.content.Context
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import app.effect.unlock.EntranceUnlockDialog
import app.effects.ui.EffectSelectionListener
import com.cool.libcoolmoney.ui.dialog.ProductDialog
import com.slightlysweetcam.youtuo.studio.R
import lib.app.core.ui.home.unlock.UnlockManager
import lib.base.ad.config.slot.AdIndex
import lib.base.ad.manager.common.helper.AdHelper
import lib.video.core.ad.RewardAdHelper

/**
 * Gate in front of the locked effects: each use takes one unlock; with none left the unlock
 * dialog is shown instead.
 */
class EntranceUnlockMgr(context: Context, private val position: Int) {
    private var listener: EffectSelectionListener? = null

    fun bind(listener: EffectSelectionListener) {
        this.listener = listener
    }

    /**
     * Returns true when the click is taken by the unlock dialog.
     */
    fun showUnlockIfNeeded(activity: Activity, type: Int, from: Int): Boolean {
        // Of the More dialog's types, 9, 11 and 13 have no key here, so they are never gated.
        val key = UNLOCK_KEYS[type] ?: return false
        val sp = UnlockManager.getInstance().spUtils
        val counter = sp.preferences.getInt(key, 0)
        // Example: a stored count of 2 lets this use through and leaves 1. At 0, or with no stored
        // value, the dialog is shown and nothing is spent.
        if (counter > 0) {
            sp.putInt(key, counter - 1, false)
            return false
        }
        val toast = { Toast.makeText(activity, R.string.network_failed, Toast.LENGTH_SHORT).show() }
        val dialog = EntranceUnlockDialog(activity, position.toString())
        dialog.buttonClickAction = {
            // A granted reward comes back as a RewardEvent on the bus.
            if (AdHelper.isAdReady()) {
                RewardAdHelper.create(activity, 0, AdHelper.getAdUnitId(AdIndex.INDEX_REWARD_AD))
                    .show(activity, type, {}, {}, { toast() })
            } else {
                toast()
            }
        }
        dialog.vipClickAction = {
            ProductDialog(activity as FragmentActivity, "3").show()
        }
        dialog.show()
        return true
    }

    companion object {
        private val UNLOCK_KEYS = mapOf(
            0 to "key_unlock_now_aging",
            1 to "key_unlock_now_filter",
            2 to "key_unlock_now_cartoon",
            3 to "key_unlock_now_color",
            4 to "key_unlock_now_cut",
            6 to "key_unlock_now_young",
            8 to "key_unlock_now_style",
            10 to "key_unlock_now_one_button_change"
        )
    }
}
