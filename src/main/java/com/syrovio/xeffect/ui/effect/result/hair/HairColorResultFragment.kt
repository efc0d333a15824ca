/*
 * Hair colour result screen; all behaviour comes unchanged from EffectResultFragment.
 */
package com.syrovio.xeffect.ui.effect.result.hair

import com.syrovio.xeffect.ui.effect.result.EffectResultFragment

class HairColorResultFragment : EffectResultFragment()
