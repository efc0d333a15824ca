/*
 * Immutable banner entry in which every field except id has a default, so callers name only the
 * fields their kind of entry uses; itemType simply returns type.
 */
package app.effects.home.data

import android.net.Uri
import com.basekit.ads.sdk.data.AdData
import com.garnobex.incall.bean.ContentBean

/**
 * One banner page. `type` 2 marks an ad-backed entry.
 */
class EffectItemData(
    val id: Int,
    val action: String? = null,
    val video: Uri? = null,
    val videoType: Int = 0,
    val content: ContentBean? = null,
    val image: Int = 0,
    val subImage: Int = 0,
    val eid: Int? = null,
    val type: Int = 0,
    val rewardAd: AdData? = null,
    val adType: Int = 0
) {
    val itemType: Int
        get() = type
}
