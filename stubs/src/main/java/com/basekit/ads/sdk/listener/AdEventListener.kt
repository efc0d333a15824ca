// Stand-in for the ad SDK's event listener: only the callbacks this app overrides, all empty by default.
package com.basekit.ads.sdk.listener

import com.basekit.ads.sdk.config.AdConfig
import com.basekit.ads.sdk.data.AdData

interface AdEventListener {
    fun onAdLoaded(ads: MutableList<AdData>?, e: Exception?) {}

    fun onAdLoaded(index: Int, data: AdData, isShowLoad: Boolean, configuration: AdConfig) {}

    fun onAdShown(configuration: AdConfig, data: AdData) {}

    fun onAdClick(configuration: AdConfig, data: AdData) {}

    fun onAdClosed(configuration: AdConfig, data: AdData) {}

    fun onAdFailed(code: Int, msg: String?, configuration: AdConfig) {}

    fun onAdPrepareFailure(code: Int, data: AdData, flag: Boolean, configuration: AdConfig) {}

    fun onAdLoadSuccess(configuration: AdConfig, data: AdData) {}
}
