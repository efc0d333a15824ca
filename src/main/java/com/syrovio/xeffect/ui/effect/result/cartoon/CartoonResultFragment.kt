/*
 * Cartoon result screen; all behaviour comes from EffectResultFragment unchanged.
 */
package com.syrovio.xeffect.ui.effect.result.cartoon

import com.syrovio.xeffect.ui.effect.result.EffectResultFragment

class CartoonResultFragment : EffectResultFragment()
