/*
 * Builds a cutout result fragment whose arguments hold the image URL and the background, model and
 * map ids. Display and buttons come from the base fragment, and setBackState finishes the whole
 * host activity through the inherited close.
 */
package com.syrovio.xeffect.ui.cutout.core

import android.os.Bundle

import com.syrovio.xeffect.ui.effect.result.EffectResultFragment

/**
 * Cutout result. With a null image URL no image is shown.
 */
class CutoutResultFragment : EffectResultFragment() {

    companion object {
        fun newInstance(imgUrl: String?, selectedId: Int, modelId: Int, mapId: Int): CutoutResultFragment {
            return CutoutResultFragment().apply {
                arguments = Bundle().apply {
                    putString("key_img_url", imgUrl)
                    putInt("key_bg_id", selectedId)
                    putInt("key_moduld_id", modelId)
                    putInt("select_mapid", mapId)
                }
            }
        }
    }

    fun setBackState() = close()
}
