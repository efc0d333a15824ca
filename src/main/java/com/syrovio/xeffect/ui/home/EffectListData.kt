package com.syrovio.xeffect.ui.home

import app.effects.home.data.EffectClickData

/**
 * The tile grid row of the effect tab.
 */
class EffectListData(val items: MutableList<EffectClickData>)
