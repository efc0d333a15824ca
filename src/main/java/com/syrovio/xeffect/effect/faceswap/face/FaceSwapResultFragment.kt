/*
 * setBackState calls close, inherited from EffectResultFragment, and returns its result.
 */
package com.syrovio.xeffect.effect.faceswap.face

import com.syrovio.xeffect.ui.effect.result.EffectResultFragment

/**
 * Face-swap result. Its arguments also carry key_bg_id, key_moduld_id and select_mapid; only the
 * image is shown.
 */
class FaceSwapResultFragment : EffectResultFragment() {

    fun setBackState() = close()
}
