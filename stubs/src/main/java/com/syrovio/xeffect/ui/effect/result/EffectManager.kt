// Stand-in for the effect-processing engine: no engine runs, so there is nothing to tear down.
package com.syrovio.xeffect.ui.effect.result

class EffectManager {
    fun destroy() {}

    companion object {
        val instance = EffectManager()
    }
}
