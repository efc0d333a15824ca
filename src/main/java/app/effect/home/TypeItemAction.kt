/*
 * Handles a click on an effect type tile by opening the screen for that type. Fast repeat clicks
 * and type -2 are ignored entirely. Otherwise navigation is skipped if the host's unlock manager
 * shows its unlock prompt, and the click is tracked in every remaining case, even when no activity
 * is attached.
 */
package app.effect.home

import android.content.Intent
import app.core.main.tracking.Analytics
import ui.multitab.ActionTracker
import app.effects.home.data.EffectClickData
import com.syrovio.xeffect.effect.faceswap.face.FaceswapActivity
import com.syrovio.xeffect.ui.album.SyrovioImageSelectorActivity
import com.syrovio.xeffect.ui.baby.BabyMainActivity
import com.syrovio.xeffect.ui.cutout.CutoutActivity
import com.syrovio.xeffect.ui.shortvideo.FunVideoActivity
import com.garnobex.incall.smallvideo.main.SmallVideoListActivity

class TypeItemAction(private val host: EffectFragment) : (EffectClickData) -> Unit {
    override fun invoke(item: EffectClickData) {
        if (!host.clickThrottle.isFastClick() && -2 != item.type) {
            host.activity?.let { activity ->
                if (host.mEntranceUnlockMgr.showUnlockIfNeeded(activity, item.type, 0)) {
                    // Leaves only the let block, so the click below is still tracked.
                    return@let
                }
                // Types -1 and 5 open nothing here but are still tracked; unknown types go to the
                // image selector with the type passed through.
                when(item.type) {
                    -1, 5 -> {
                    }
                    7 -> {
                        val funIntent =
                            Intent(
                                activity,
                                FunVideoActivity::class.java
                            )
                        funIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        activity.startActivity(funIntent)
                    }
                    9 -> {
                        Analytics.trackEvent("main_callshow_a000")
                        SmallVideoListActivity.start(activity, false)
                        // Only types 9 and 10 are also recorded in ActionTracker.
                        ActionTracker.record(9)
                    }
                    4 -> CutoutActivity.start(activity, null)
                    10 -> {
                        activity.startActivity(Intent(activity, FaceswapActivity::class.java))
                        ActionTracker.record(10)
                    }
                    11 -> BabyMainActivity.start(activity, false)
                    else -> {
                        SyrovioImageSelectorActivity.start(
                            activity,
                            item.type
                        )
                    }
                }
            }
            Analytics.trackTypeClick(item.type)
        }
    }
}
