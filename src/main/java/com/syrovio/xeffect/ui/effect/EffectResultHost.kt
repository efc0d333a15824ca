/*
 * Fragments reach this by casting their activity; without it their buttons do nothing.
 */
package com.syrovio.xeffect.ui.effect

/**
 * The activity that hosts the result fragments; the fragments' back and More buttons call it.
 */
interface EffectResultHost {
    fun closeCurrentFragment()
    fun showMoreDialog()
}
