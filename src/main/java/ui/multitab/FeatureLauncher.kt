/*
 * Launches a feature screen from the given activity according to an integer entrance id, then
 * records that id.
 */
package ui.multitab

import android.content.Intent
import com.syrovio.xeffect.effect.faceswap.face.FaceswapActivity
import com.syrovio.xeffect.ui.album.SyrovioImageSelectorActivity
import com.syrovio.xeffect.ui.baby.BabyMainActivity
import com.syrovio.xeffect.ui.cutout.CutoutActivity
import com.cool.base.base.BaseSupportActivity
import com.garnobex.incall.smallvideo.main.SmallVideoListActivity

class FeatureLauncher(
    private val activity: BaseSupportActivity
) : (Int) -> Unit {

    override fun invoke(type: Int) {
        // feature entrance ids; any other id opens the image selector
        when (type) {
            4 -> {
                CutoutActivity.start(activity, null)
            }
            9 -> {
                SmallVideoListActivity.start(activity, false)
            }
            10 -> {
                activity.startActivity(Intent(activity, FaceswapActivity::class.java))
            }
            11 -> {
                BabyMainActivity.start(activity, false)
            }
            else -> {
                // The id itself is passed on, so id 2 starts the selector with 2.
                SyrovioImageSelectorActivity.start(activity, type)
            }
        }

        // Runs for every id, including ids that fell through to the image selector.
        ActionTracker.record(type)
    }

}
