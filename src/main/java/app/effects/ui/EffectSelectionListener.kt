/*
 * Callback that receives the EffectClickData of a selected effect entry.
 */
package app.effects.ui

import app.effects.home.data.EffectClickData

interface EffectSelectionListener {
    fun onEffectSelected(data: EffectClickData)
}
