package app.effects.home.data

/**
 * One home tile: the effect type it opens, its icon and its title.
 */
data class EffectClickData(val type: Int, val icon: Int, val title: String, val select: Boolean = false)
