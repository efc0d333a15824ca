// Stand-in for the ad SDK's ad loader: no ad is ever available, so every load fails at once.
package com.syrovio.xeffect.ad.banner

import android.app.Activity
import android.content.Context
import android.view.ViewGroup
import androidx.lifecycle.MutableLiveData
import com.basekit.ads.sdk.config.AdConfig
import com.basekit.ads.sdk.listener.AdEventListener

class AdLoader(
    context: Context,
    moduleId: Int,
    positionId: Int,
    tag: String = "",
    isNotifySingleAdReady: Boolean = false,
    flag2: Boolean = false,
    activity: Activity? = null,
    n1: Int = 0,
    n2: Int = 0
) {
    private val listeners = mutableListOf<AdEventListener>()
    private var widthDp = 0f

    fun addListener(l: AdEventListener?) {
        if (l != null) listeners.add(l)
    }

    fun removeListener(l: AdEventListener?) {
        listeners.remove(l)
    }

    fun setWidth(dp: Float) {
        widthDp = dp
    }

    fun bindActivity(activity: Activity) = fail()

    fun reload() = fail()

    fun loadAd() = fail()

    fun load(activity: Activity, busy: MutableLiveData<Boolean>, pageId: Int, preload: Boolean) {
        busy.postValue(false) // answered after the call returns, as a real load is: no ad
    }

    fun getAd(): Any? = null

    fun show(container: ViewGroup?, lp: ViewGroup.LayoutParams): Boolean = false

    fun showAd(container: ViewGroup, activity: Activity?): Boolean = false

    fun destroy() {
        listeners.clear()
    }

    private fun fail() {
        listeners.toList().forEach { it.onAdFailed(-1, "no ad", AdConfig()) }
    }
}
