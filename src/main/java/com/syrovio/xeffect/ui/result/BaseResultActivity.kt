/*
 * Hosts the result screen for several photo effects. onCreate reads the launch extras, builds one
 * result fragment per effect key, and loads them all as root fragments, showing the one that
 * matches the requested action type. The more dialog then either switches the shown fragment and
 * updates actionType, or finishes this screen and opens another activity. closeCurrentFragment and
 * onActivityResult route to whichever fragment actionType names, so actionType is expected to be a
 * key in fragments.
 */
package com.syrovio.xeffect.ui.result

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View

import androidx.collection.ArrayMap

import com.syrovio.xeffect.effect.elmite.EarseActivity
import com.syrovio.xeffect.effect.faceswap.face.FaceSwapResultFragment
import com.syrovio.xeffect.effect.faceswap.face.FaceswapActivity
import app.core.main.tracking.Analytics
import com.syrovio.xeffect.ui.baby.BabyMainActivity
import com.syrovio.xeffect.ui.cutout.core.CutoutResultFragment
import com.syrovio.xeffect.ui.effect.EffectResultHost
import com.syrovio.xeffect.ui.effect.dialog.MoreDialog
import com.syrovio.xeffect.ui.effect.result.aging.AgingResultFragment
import com.syrovio.xeffect.ui.effect.result.cartoon.CartoonResultFragment
import com.syrovio.xeffect.ui.effect.result.filter.FilterResultFragment
import com.syrovio.xeffect.ui.effect.result.hair.HairColorResultFragment
import com.syrovio.xeffect.ui.effect.result.hairstyle.HairStyleResultFragment
import lib.effect.app.ui.dialog.ClickItem
import lib.effect.app.ui.dialog.ItemClickListener
import ui.multitab.ActionTracker
import lib.base.core.util.StatusBarUtils
import com.cool.base.base.BaseSupportActivity
import com.garnobex.incall.smallvideo.main.SmallVideoListActivity
import com.slightlysweetcam.youtuo.studio.R

import java.util.ArrayList

import me.yokeyword.fragmentation.ISupportFragment

open class BaseResultActivity : BaseSupportActivity(), EffectResultHost, ItemClickListener {

    /**
     * Key of the fragment currently shown; it is set from the launch extra and changed only by the
     * more dialog.
     */
    private var actionType: Int? = null
    private var selectedId: Int = 1
    private var modelId: Int = 1
    private var imgUrl: String? = null
    /**
     * Passed through to the cutout and face-swap fragments; it is -1 when the launch intent
     * carries no value.
     */
    private var mapId = -1

    /**
     * Result fragments keyed by action type, filled once in onCreate.
     */
    private val fragments = ArrayMap<Int, ISupportFragment>()
    /**
     * Keys in the order the fragments are handed to loadMultipleRootFragment, so a position here
     * is the position of the loaded fragment.
     */
    private var fragmentOrder: ArrayList<Int> = ArrayList()

    /**
     * Dispatches by key to the shown fragment. Keys 0 and 6 both hold an AgingResultFragment, and
     * the cutout and face-swap fragments get setBackState instead of close. Other keys do nothing.
     */
    override fun closeCurrentFragment() {
        actionType?.also {
            when(it){
                3 -> (fragments[it] as HairColorResultFragment).close()
                8 -> (fragments[it] as HairStyleResultFragment).close()
                1 -> (fragments[it] as FilterResultFragment).close()
                6 -> (fragments[it] as AgingResultFragment).close()
                2 -> (fragments[it] as CartoonResultFragment).close()
                0 -> (fragments[it] as AgingResultFragment).close()
                4 -> (fragments[it] as CutoutResultFragment).setBackState()
                10 -> (fragments[it] as FaceSwapResultFragment).setBackState()
            }
        }
    }

    override fun onItemClick(item: ClickItem, view: View, action: Int) {
    }

    /**
     * Forwards the result only when the shown fragment is the cutout fragment; any other shown
     * fragment gets nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val fragment = fragments[actionType]
        if (fragment != null) {
            when (fragment) {
                is CutoutResultFragment -> {
                    fragment.onActivityResult(requestCode, resultCode, data)
                }
            }
        }
    }

    override fun showMoreDialog() {
        val dialog = MoreDialog(this)
        // Selections 13, 9, 10 and 11 finish this screen before starting another activity.
        // Selection 10 opens FaceswapActivity rather than the face-swap fragment held here, and
        // any other value switches fragments.
        dialog.onSelect = {it ->
            when(it){

                13 -> {
                    finish()
                    EarseActivity.startActivity(this, 13, imgUrl)
                }
                9 -> {
                    finish()
                    SmallVideoListActivity.start(this, false)
                }
                10 -> {
                    finish()
                    startActivity(Intent(this, FaceswapActivity::class.java))
                }
                11 -> {
                    // 宝贝魔法
                    finish()
                    BabyMainActivity.start(this, false)
                }
                else -> {
                    // Reselecting the current key does nothing, so tracking is updated only on a
                    // real change.
                    if (it != actionType) {
                        showHideFragment(fragments[it])
                        actionType = it
                        ActionTracker.updateAction(actionType!!)

                    }
                }
            }
            dialog.dismiss()
            Analytics.onMoreClick(it)
        }
        dialog.show()
        // Reports the action type that was shown when the dialog opened.
        Analytics.onShowMore(actionType)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_effect_result)

        // These keys match the ones the subclass launch helpers write; absent extras fall back to
        // 0, 1, 1 and -1.
        actionType = intent?.getIntExtra("key_action_type", 0)
        imgUrl = intent?.getStringExtra("key_img_url")
        selectedId = intent?.getIntExtra("key_selected_id", 1)!!
        modelId = intent?.getIntExtra("key_modle_id", 1)!!
        mapId = intent?.getIntExtra("select_mapid", -1)!!

        StatusBarUtils.setStatusBarTransparent(this, false)
        StatusBarUtils.setNavigationBarTransparent(this, false)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The assignment replaces all system UI flags with the fullscreen-layout flag, and
            // runs only on API 23 and up.
            window.decorView.systemUiVisibility =
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        }

        // Without an image only the cutout fragment exists, which is why the launch helpers allow
        // a null URL only for action type 4.
        if (imgUrl == null){
            fragments[4] = CutoutResultFragment.newInstance(imgUrl, selectedId, modelId, mapId)
            fragmentOrder.add(4)
        } else {

            // With an image all eight effects are built, in the order 6, 0, 1, 3, 4, 2, 8, 10,
            // which becomes their load order below.
            fragments[6] = AgingResultFragment.newInstance(imgUrl!!,
                    6)
            fragmentOrder.add(6)
            // 老化
            fragments[0] = AgingResultFragment.newInstance(imgUrl!!,
                    0)
            fragmentOrder.add(0)

            // 滤镜
            fragments[1] = FilterResultFragment().apply {
                arguments = Bundle().apply {
                    putString("key_img_url", imgUrl)
                }
            }
            fragmentOrder.add(1)

            // 换发色
            fragments[3] = HairColorResultFragment().apply {
                arguments = Bundle().apply {
                    putString("key_img_url", imgUrl)
                }
            }
            fragmentOrder.add(3)

            // 背景魔法
            fragments[4] = CutoutResultFragment.newInstance(imgUrl, selectedId, modelId, mapId)
            fragmentOrder.add(4)

            // 卡通化
            fragments[2] = CartoonResultFragment().apply {
                arguments = Bundle().apply {
                    putString("key_img_url", imgUrl)
                }
            }
            fragmentOrder.add(2)

            // 换发型
            fragments[8] = HairStyleResultFragment().apply {
                arguments = Bundle().apply {
                    putString("key_img_url", imgUrl)
                }
            }
            fragmentOrder.add(8)

            // 照片换脸
            fragments[10] = FaceSwapResultFragment().apply {
                arguments = Bundle().apply {
                    putString("key_img_url", imgUrl)
                    putInt("key_bg_id", selectedId)
                    putInt("key_moduld_id", modelId)
                    putInt("select_mapid", mapId)
                }
            }
            fragmentOrder.add(10)
        }

        // The local array shadows the field, hence this.fragments, and its order follows
        // fragmentOrder.
        val fragments = Array<ISupportFragment>(fragments.size) { index ->
            return@Array this.fragments[fragmentOrder[index]]!!
        }
        // Picks which loaded fragment is shown first; with an image and action type 1, the index
        // is 2.
        val index = fragmentOrder.indexOf(actionType!!)
        loadMultipleRootFragment(R.id.effect_result_fl_content, index, *fragments)
    }
}
