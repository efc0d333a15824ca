/*
 * Holds names and helpers for ad configuration. KeyGroup bundles the five AB config key names of
 * one rule, and AdSourceHelper maps ad data sources and picks the ad unit ID to report. The
 * companion exposes the helper as AdConstants.helper, so callers reach it through the interface
 * name.
 */
package app.buy

import android.text.TextUtils
import com.bytedance.msdk.api.GMAdEcpmInfo
import com.bytedance.msdk.api.v2.ad.banner.GMBannerAd
import com.bytedance.msdk.api.v2.ad.fullvideo.GMFullVideoAd
import com.bytedance.msdk.api.v2.ad.interstitial.GMInterstitialAd
import com.bytedance.msdk.api.v2.ad.nativeAd.GMNativeAd
import com.bytedance.msdk.api.v2.ad.reward.GMRewardAd
import com.bytedance.msdk.api.v2.ad.splash.GMSplashAd
import com.cs.bd.ad.http.bean.BaseModuleDataItemBean

interface AdConstants {

    /**
     * An immutable set of the five key names for one rule: switch, ad type, action, operation
     * count and lowest price. It stores only the names, not their values.
     */
    class KeyGroup(
        keySwitch: String,
        keyAdType: String,
        keyAdAction: String,
        keyAdTime: String,
        keyLowestPrice: String
    ) {
        /** 开关  */
        val switchKey = keySwitch

        /** 广告类型  */
        val typeKey = keyAdType

        /** 广告操作  */
        val actionKey = keyAdAction

        /** 操作次数  */
        val timeKey = keyAdTime

        /** 单价低于  */
        val valueKey = keyLowestPrice
    }

    companion object {

        val helper: AdSourceHelper = AdSourceHelper
    }

    object AdSourceHelper {

        /**
         * 将代码位数据来源转为 AB 数据中的广告来源，无对应时返回 -1
         */
        fun mapAdSource(adSource: Int): Int {
            // Several sources share one result. For example, 2, 3, 6 and 10 all give 3, while an
            // unlisted source such as 5 gives -1.
            return when (adSource) {
                2, 3 -> 3
                4 -> 2
                6 -> 3
                7 -> 4
                8 -> 1
                10 -> 3
                13 -> 4
                else -> -1
            }
        }

        /**
         * 获取广告位ID
         */
        fun getAdUnitId(itemBean: BaseModuleDataItemBean, adObj: Any): String? {
            //数据源为 GM 时优先取实际展示的广告位ID
            return if (itemBean.advDataSource ==
                70
            ) {
                var gmAdEcpmInfo: GMAdEcpmInfo? = null
                // Any object that is none of the six listed types leaves gmAdEcpmInfo null, which
                // leads to the fbIds fallback below.
                when (adObj) {
                    is GMInterstitialAd -> {
                        gmAdEcpmInfo = adObj.showEcpm
                    }
                    is GMNativeAd -> {
                        gmAdEcpmInfo = adObj.showEcpm
                    }
                    is GMRewardAd -> {
                        gmAdEcpmInfo = adObj.showEcpm
                    }
                    is GMBannerAd -> {
                        gmAdEcpmInfo = adObj.showEcpm
                    }
                    is GMSplashAd -> {
                        gmAdEcpmInfo = adObj.showEcpm
                    }
                    is GMFullVideoAd -> {
                        gmAdEcpmInfo = adObj.showEcpm
                    }
                }
                // Example: a GM native ad whose showEcpm is null, or whose rit id is empty, falls
                // through to fbIds[0], or to "0" when fbIds is empty.
                val adUnitId = gmAdEcpmInfo?.adNetworkRitId ?: ""
                //GM 广告平台的广告位ID，代表广告实际的展示方
                if (!TextUtils.isEmpty(adUnitId)) {
                    adUnitId
                } else itemBean.fbIds.getOrNull(0) ?: "0"
            } else {
                itemBean.fbIds.getOrNull(0) ?: "0"
            }
        }
    }
}
