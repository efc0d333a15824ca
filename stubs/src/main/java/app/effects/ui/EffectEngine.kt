// Stand-in for the effect/ad engine: no ad is ever available, so it never calls back.
package app.effects.ui

import android.app.Activity
import android.app.Application
import com.basekit.ads.sdk.listener.AdEventListener

class EffectEngine(app: Application) {
    private val listeners = mutableListOf<AdEventListener>()

    fun addEventListener(l: AdEventListener) {
        listeners += l
    }

    fun bindActivity(activity: Activity) {
    }
}
