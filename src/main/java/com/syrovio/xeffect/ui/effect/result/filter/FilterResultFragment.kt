/*
 * Filter result screen; all behaviour comes from EffectResultFragment unchanged.
 */
package com.syrovio.xeffect.ui.effect.result.filter

import com.syrovio.xeffect.ui.effect.result.EffectResultFragment

class FilterResultFragment : EffectResultFragment()
