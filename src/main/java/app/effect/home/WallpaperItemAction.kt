/*
 * Handles a click on an effect item, ignoring fast repeat clicks. Actions containing "wallpaper"
 * build WallpaperParams from the item's content and open the wallpaper detail screen. Other
 * actions are turned into a code by the host and dispatched much like the type tiles. The function
 * click is tracked whenever the throttle lets the click through, even when no activity is
 * attached.
 */
package app.effect.home

import android.content.Intent
import android.net.Uri
import com.common.lib.util.LogUtil
import app.core.main.tracking.Analytics
import app.effects.home.data.EffectItemData
import app.core.main.ui.wallpaper.detail.params.WallpaperParams
import com.syrovio.xeffect.effect.faceswap.face.FaceswapActivity
import com.syrovio.xeffect.ui.album.SyrovioImageSelectorActivity
import com.syrovio.xeffect.ui.baby.BabyMainActivity
import com.syrovio.xeffect.ui.cutout.CutoutActivity
import com.syrovio.xeffect.ui.wallpaper.detail.SyrovioWallpaperDetailActivity

class WallpaperItemAction(private val host: EffectFragment) : (EffectItemData) -> Unit {
    override fun invoke(item: EffectItemData) {
        if (!host.clickThrottle.isFastClick()) {
            host.activity?.let { activity ->
                val action = item.action!!
                if (action.contains("wallpaper")) {
                    val contentData = item.content!!
                    val contentInfo = contentData.contentInfo
                    val videoUrl = contentInfo?.videoUrl
                    val downloadUrl = contentInfo?.downurl
                    // The video URL alone decides the kind: isVideo is 1 when videoUrl is present,
                    // even if a download URL also exists.
                    val isVideo = if (videoUrl != null) 1 else 0
                    // Missing content info gives the id -1.
                    val contentId = contentInfo?.mapid ?: -1
                    // earnPrice is false only when chargetype is exactly 1, so a missing
                    // contentInfo or chargetype yields true.
                    val earnPrice = contentInfo?.chargetype != 1
                    val params =
                        if (isVideo == 1) {
                            LogUtil.log("Wallpaper", "Uri.parse(videoUrl)" + Uri.parse(videoUrl))
                            // Without otherMsg the video URL is used for both Uri arguments; with
                            // it, otherMsg supplies the second.
                            if (contentData.otherMsg == null) {
                                LogUtil.log(
                                    "Wallpaper",
                                    "Uri.parse(contentData.otherMsg)==null videoUrl=$videoUrl"
                                )
                                WallpaperParams(
                                    contentId.toString(),
                                    isVideo,
                                    Uri.parse(videoUrl),
                                    Uri.parse(videoUrl),
                                    earnPrice,
                                    -1
                                )
                            } else {
                                WallpaperParams(
                                    contentId.toString(),
                                    isVideo,
                                    Uri.parse(videoUrl),
                                    Uri.parse(contentData.otherMsg),
                                    earnPrice,
                                    -1
                                )
                            }
                        } else {
                            // Non-video params use the shorter constructor, with a null Uri when
                            // there is no download URL.
                            WallpaperParams(
                                contentId.toString(),
                                isVideo,
                                downloadUrl?.let { Uri.parse(it) },
                                earnPrice,
                                -1
                            )
                        }
                    SyrovioWallpaperDetailActivity.start(activity, params, "1", -1)
                } else {
                    val code = host.actionToCode(item.action)
                    // Codes 4, 10 and 11 open their screens without the unlock check; every other
                    // code opens the image selector only if no unlock prompt was shown.
                    when (code) {
                        4 -> {
                            CutoutActivity.start(activity, null)
                        }
                        10 -> {
                            activity.startActivity(Intent(activity, FaceswapActivity::class.java))
                        }
                        11 -> {
                            BabyMainActivity.start(activity, false)
                        }
                        else -> {
                            if (!host.mEntranceUnlockMgr.showUnlockIfNeeded(activity, code, 0)) {
                                SyrovioImageSelectorActivity.start(
                                    activity,
                                    code
                                )
                            }
                        }
                    }
                }
            }
            Analytics.trackFunctionClick(
                when (item.action) {
                    "hair" -> "4"
                    "aging" -> Analytics.AGING
                    "filter" -> Analytics.FILTER
                    "young" -> Analytics.YOUNG
                    "hair_style" -> Analytics.HAIR_STYLE
                    "ACTION_BABY" -> Analytics.BABY
                    "cartoon" -> Analytics.CARTOON
                    "ONE_BUTTON_CHANGE" -> Analytics.ONE_BUTTON_CHANGE
                    "cutout" -> Analytics.cutout
                    "action_earse" -> Analytics.ACTION_ERASE
                    "action_incall" -> Analytics.ACTION_INCALL
                    else -> Analytics.AGING
                },
                "2"
            )
        }
    }
}
