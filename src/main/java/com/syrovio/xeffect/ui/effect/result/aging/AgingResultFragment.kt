/*
 * Builds an aging result fragment whose arguments hold the image URL and the action type; display
 * and buttons come from EffectResultFragment.
 */
package com.syrovio.xeffect.ui.effect.result.aging

import android.os.Bundle

import com.syrovio.xeffect.ui.effect.result.EffectResultFragment

class AgingResultFragment : EffectResultFragment() {

    companion object {
        fun newInstance(imgUrl: String, type: Int): AgingResultFragment {
            return AgingResultFragment().apply {
                arguments = Bundle().apply {
                    putString("key_img_url", imgUrl)
                    putInt("key_action_type", type)
                }
            }
        }
    }
}
