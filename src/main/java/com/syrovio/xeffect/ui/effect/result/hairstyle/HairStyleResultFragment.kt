/*
 * Hairstyle result screen; all behaviour comes unchanged from EffectResultFragment.
 */
package com.syrovio.xeffect.ui.effect.result.hairstyle

import com.syrovio.xeffect.ui.effect.result.EffectResultFragment

class HairStyleResultFragment : EffectResultFragment()
