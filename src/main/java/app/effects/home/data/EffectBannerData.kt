package app.effects.home.data

/**
 * The banner row of the effect tab.
 */
class EffectBannerData(val items: MutableList<EffectItemData>)
