/*
 * Builds a home screen list of effect entries and keeps it in step with an EffectViewModel. On
 * lazy init it puts a spacer header on an EffectAdapter in a three-column grid. It then seeds the
 * shared dataList with a banner entry at index 0 and a fixed list of feature entries at index 1,
 * and asks the view model to load effects. LiveData observers later replace, insert into or remove
 * from the banner at dataList[0] and notify the adapter, so every one of them relies on index 0
 * holding an EffectBannerData. Visibility changes pause or resume every registered video player,
 * and destruction releases them. A bottom banner ad is loaded into its own container, which its
 * listener shows or hides.
 */
package app.effect.home

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.Space
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator
import com.common.util.DisplayUtils
import com.chad.library.adapter.base.loadmore.LoadMoreStatus
import com.syrovio.xeffect.App
import lib.app.core.ad.AppConfig
import lib.app.core.ad.RemoteSwitches as FeatureSwitches
import com.syrovio.xeffect.ad.banner.AdLoader
import com.syrovio.xeffect.effect.faceswap.face.FaceswapActivity
import app.core.main.tracking.Analytics
import com.syrovio.xeffect.ui.album.SyrovioImageSelectorActivity
import com.syrovio.xeffect.ui.baby.BabyMainActivity
import com.syrovio.xeffect.ui.cutout.CutoutActivity
import app.effects.ui.EffectSelectionListener
import app.effects.ui.EffectViewModel
import com.syrovio.xeffect.ui.effect.entranceunlock.EntranceUnlockMgr
import com.syrovio.xeffect.ui.guide.UserGuideMgr
import com.syrovio.xeffect.ui.home.EffectAdapter
import com.syrovio.xeffect.ui.home.EffectListData
import com.syrovio.xeffect.ui.home.VideoPlayHelper
import com.syrovio.xeffect.ui.home.VideoPlayerRegistry
import app.effects.home.data.EffectBannerData
import app.effects.home.data.EffectClickData
import app.effects.home.data.EffectItemData
import com.syrovio.xeffect.ui.money.RxEventListener
import com.basekit.ads.sdk.config.AdConfig
import com.basekit.ads.sdk.data.AdData
import com.basekit.ads.sdk.listener.AdEventListener
import lib.base.core.bus.RxBus
import base.fragment.BaseFragment
import com.cool.base.util.ClickThrottle
import com.common.lib.util.LogUtil
import lib.base.event.CampaignService
import lib.base.event.ServiceLocator
import com.cool.libcoolmoney.api.AccountHolder
import sdk.common.state.EffectResult
import com.cool.libcoolmoney.data.repo.CoolMoneyRepo
import com.cool.libcoolmoney.event.RewardConfig
import com.cool.libcoolmoney.ui.dialog.ProductDialog
import com.garnobex.incall.smallvideo.main.SmallVideoListActivity
import com.slightlysweetcam.youtuo.studio.R
import kotlinx.android.synthetic.main.fragment_effect.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.lang.ref.WeakReference

class EffectFragment : BaseFragment(), EffectSelectionListener {
    // 当前界面的数据
    lateinit var mViewModel: EffectViewModel
    // 适配器
    var adapter: EffectAdapter? = null // 适配器
    /**
     * Set only at the end of onLazyInitView; onSupportVisible and onResume check it because they
     * read mViewModel and bottomBannerAd, which only that method assigns.
     */
    var initialized = false // 是否完成了初始化

    lateinit var mEntranceUnlockMgr: EntranceUnlockMgr
    var videoConfig: VideoPlayHelper?=null
    var bottomBannerAd: AdLoader? = null
    var adContainer: FrameLayout? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_effect, container, false)
    }

    val clickThrottle = ClickThrottle(500L)

    val eventBus = RxBus.get() // 这里写个用来接受事件总线的
    /**
     * Receives RewardConfig events from the shared bus; it is registered with this fragment and
     * given its handler for code 11 in onLazyInitView.
     */
    val eventListener = RxEventListener(RewardConfig::class.java, eventBus) // 观察事件的


    // 懒加载时初始化界面和数据
    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        // The factory gets the application instance and the owner is this fragment, so the view
        // model and its dataList outlive view recreation while the fragment lives.
        mViewModel = ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory(App.instance)).get(EffectViewModel::class.java)

        eventListener.register(this)

        // The adapter is built on this same list, so every later change to dataList must be
        // followed by a notify call on the adapter.
        val dataList = mViewModel.dataList

        // 配置适配器
        adapter = EffectAdapter(dataList, lifecycle)
        adapter!!.let { adapter ->
            val context = requireContext()
            // 添加头部的条目
            val headerView = Space(context)
            headerView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.dp2px(requireContext(), 90f))
            adapter.addHeaderView(headerView)
        }

        container.setBackgroundColor(Color.WHITE)

        // Held weakly so the guide manager does not keep a destroyed fragment in memory.
        UserGuideMgr.fragmentRef = WeakReference(this)

        // 配置RecyclerView
        val glm = GridLayoutManager(context, 3)

        main_rv_content.layoutManager = glm

        main_rv_content.adapter = adapter

        (main_rv_content.itemAnimator as SimpleItemAnimator?)?.let {
            // 防止闪烁的问题
            it.supportsChangeAnimations = false
        }

        // 配置视频播放
        if (!LogUtil.isDebug) {
            com.shuyu.gsyvideoplayer.utils.Debuger.enable()
        }
        // Videos are stretched to fill their view, and playback goes through GSYVideoPlayer's
        // system MediaPlayer manager.
        com.shuyu.gsyvideoplayer.utils.GSYVideoType.setShowType(com.shuyu.gsyvideoplayer.utils.GSYVideoType.SCREEN_MATCH_FULL)
        com.shuyu.gsyvideoplayer.player.PlayerFactory.setPlayManager(com.shuyu.gsyvideoplayer.player.SystemPlayerManager::class.java)

        val height = com.shuyu.gsyvideoplayer.utils.CommonUtil.getScreenHeight(requireContext())
        videoConfig = VideoPlayHelper(R.id.video_item_video_view, 0, height)

        // 统计当前的入口
        Analytics.logEnter("effect")

        // 底部广告区域-----------------------
        context?.let {
            adContainer = FrameLayout(it)
            label_ad_container.addView(adContainer)
            // 设置大小
            val lp = adContainer?.layoutParams as ViewGroup.MarginLayoutParams
            // These are the params label_ad_container created when the view was added. The cast
            // works only if that parent produces MarginLayoutParams; the params are edited in
            // place, and requestLayout applies them.
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
            lp.topMargin = DisplayUtils.dp2px(it, 10f)
            adContainer?.requestLayout()


            // The listener is attached before bindActivity, so the result of the first load
            // reaches bottomBannerAdCallback.
            bottomBannerAd = AdLoader(it.applicationContext, 1030, AppConfig.getInstance().adSlot, "EffectBottomBannerAdMgr", true, false, requireActivity(), 3, 32).apply {
                addListener(bottomBannerAdCallback)
            }

            // 设置宽度
            val widthPxRaw = DisplayUtils.getScreenWidth(getContext()) - DisplayUtils.dp2px(getContext(), 0f)
            // Converts pixels to dp, since setWidth is given the dp value; for example, 1080 px at
            // density 3.0 gives 360 dp. Subtracting 0 dp leaves the full screen width.
            val widthDpRaw = widthPxRaw / (it.resources.displayMetrics.density)
            bottomBannerAd?.setWidth(widthDpRaw)

            bottomBannerAd?.bindActivity(requireActivity())

        }

        // 配置列表滑动
        main_rv_content.addOnScrollListener(VideoAutoPlayListener(this)) // RecyclerView添加滑动监听

        // 配置回调
        adapter?.actionListener = TypeItemAction(this)
        adapter?.itemListener = WallpaperItemAction(this)

        // 观察数据变化
        mViewModel.resultLiveData.observe(this) { onPayResult(it) }
        mViewModel.effectsLiveData.observe(this) { onBannerDataChanged(this, it) }
        mViewModel.removedPosition.observe(this) { onItemRemoved(this, it)  }

        // 加载更多的状态
        mViewModel.loadMoreStatus.observe(this) { onItemEvent(this, it) }

        new_user_entry.setOnClickListener { onNewUserEntryClick(this, it) }

        // 是否关闭了其他广告
        if (!FeatureSwitches.isEnabled("other_ad_switch")) {
            // With the remote switch off, the adapter never asks for more pages, so the list shows
            // only what loadEffects delivers.
            adapter?.loadMoreModule?.isEnableLoadMore = false
        }

        // 首页功能入口的条目
        val effectList = mutableListOf<EffectClickData>()
        // The call order sets the order of the entries. By actionToCode these codes are aging,
        // cartoon, hair_style, cutout, ACTION_BABY, action_earse, action_incall and filter.
        mViewModel.addEffect(effectList, 0)
        mViewModel.addEffect(effectList, 2)
        mViewModel.addEffect(effectList, 8)
        mViewModel.addEffect(effectList, 4)
        mViewModel.addEffect(effectList, 11)
        mViewModel.addEffect(effectList, 13)
        mViewModel.addEffect(effectList, 9)
        mViewModel.addEffect(effectList, 1)

        // A single item of type -1 stands in the banner until effectsLiveData replaces
        // dataList[0].
        val headerList = mutableListOf(EffectItemData(-1)) // 占位的条目

        // Index 0 must be the banner and index 1 the entry list; onPayResult, onSupportVisible,
        // onBannerDataChanged and onItemRemoved all cast dataList[0] to EffectBannerData.
        dataList.addAll(listOf(EffectBannerData(headerList), EffectListData(effectList)))
        adapter?.notifyDataSetChanged()
        // Runs after the seed data is shown; its result arrives through effectsLiveData and
        // onBannerDataChanged.
        mViewModel.loadEffects()

        mEntranceUnlockMgr = EntranceUnlockMgr(requireContext(), 8).apply { bind(this@EffectFragment) }

        // 处理结果
        eventListener.subscribe(11) { event ->
            event.task.execute(CoolMoneyRepo(AccountHolder.getAccount()), AwardResultHandler(this, event))
        }

        // The entry stays hidden, so its click handler only runs if other code makes it visible.
        new_user_entry.visibility = View.GONE
        initialized = true
    }


    private fun onPayResult(result: EffectResult<EffectItemData>) {
        // Only result code 2 inserts anything. The slot is the index of "3" in vipPositions, or 2
        // if "3" is absent. For example, with ["1","3"] the item goes in at index 1, unless the
        // item already there has type 2. Nothing is inserted when the index is not below the
        // banner size, such as index 2 in a two-item banner, but position 0 is still refreshed.
        if (result.what == 2) {
            // 把结果条目插入到推荐栏
            val first = mViewModel.dataList[0] as EffectBannerData
            val bannerList = first.items

            val memPosList = mViewModel.vipPositions.value // 位置的列表
            var index = memPosList!!.indexOf("3") // 查找"3"的索引
            if (index == -1) {
                index = 2 // 插到索引处
            }
            val setItem = bannerList.getOrNull(index)
            if (setItem?.itemType != 2) {
                if (index < bannerList.size) {
                    bannerList.add(index, result.data as EffectItemData)
                }
            }

            adapter?.notifyItemChanged(0)
        }
    }

    override fun onSupportInvisible() {
        super.onSupportInvisible()
        // Pauses the player under each registered key, skipping keys with no player; an empty
        // registry skips the loop.
        if (VideoPlayerRegistry.cache.size > 0) {
            VideoPlayerRegistry.cache.forEach { (k, v) -> // iter all
                if (VideoPlayerRegistry.of(k).getVideoPlayer() != null) {
                    VideoPlayerRegistry.of(k).getVideoPlayer().onVideoPause()
                }
            }
        }

        adapter?.apply {
            // The banner's own player at its current playing position is paused as well; a missing
            // entry is skipped by the safe call.
            bannerBinder.videoHolder.players[bannerBinder.videoHolder.playingPosition]?.onVideoPause()
        }
    }

    override fun onSupportVisible() {
        super.onSupportVisible()

        if (initialized) {
            // Reloads only after the view model reports an earlier load.
            if (mViewModel.loaded){ // 检测是否订阅的数据有变化
                mViewModel.loadEffects()
            }

            val first = mViewModel.dataList[0] as EffectBannerData
            // Checks the same slot 2 that onPayResult uses by default; when no type-2 item sits
            // there, the view model is bound to the activity again.
            val vip = first.items.getOrNull(2)
            if (vip?.itemType != 2) {
                mViewModel.bindActivity(requireActivity())
            }
        }

        if (VideoPlayerRegistry.cache.size > 0) {
            VideoPlayerRegistry.cache.forEach { (k,v) -> // iter all
                if (VideoPlayerRegistry.of(k).getVideoPlayer() != null) {
                    VideoPlayerRegistry.of(k).getVideoPlayer().onVideoResume()
                }
            }
        }

        adapter?.apply {
            // Mirrors onSupportInvisible, resuming the registry players and then the banner's
            // current player.
            bannerBinder.videoHolder.players[bannerBinder.videoHolder.playingPosition]?.onVideoResume(false)
        }

    }

    override fun onResume() {
        super.onResume()
        if (initialized) {
            // 还没有广告时重新加载
            if (bottomBannerAd!!.getAd() == null) {
                bottomBannerAd!!.bindActivity(requireActivity())
            }
        }
    }

    override fun onDestroy() {

        // The listener is removed before destroy so later ad callbacks no longer reach this
        // fragment's views.
        bottomBannerAd?.removeListener(bottomBannerAdCallback)
        bottomBannerAd?.destroy()
        bottomBannerAd = null

        if (VideoPlayerRegistry.cache.size > 0) {
            // Each key is released, and then the shared registry is emptied, so a new fragment
            // starts with no players.
            VideoPlayerRegistry.cache.forEach { (k, _) ->
                VideoPlayerRegistry.release(k)
            }
        }
        VideoPlayerRegistry.cache.clear()
        super.onDestroy()
    }

    override fun onEffectSelected(data : EffectClickData) {
        val activity = this.activity ?: return
        // When showUnlockIfNeeded returns true, the unlock manager has taken the click and no page is
        // opened.
        if (!mEntranceUnlockMgr.showUnlockIfNeeded(activity, data.type, 0)) {
            // Types 4, 9, 10 and 11 open their own pages and type 5 does nothing. Every other
            // type, including 0, 1, 2, 8 and 13 from the grid, opens the image selector with its
            // type.
            when (data.type) {
                4 -> {
                    CutoutActivity.start(activity, null)
                }
                5 -> {}
                9 -> {
                    SmallVideoListActivity.start(activity, true)
                }
                10 -> {
                    activity.startActivity(Intent(activity, FaceswapActivity::class.java))
                }
                11 -> {
                    BabyMainActivity.start(activity, false)
                }
                else -> {
                    // 其他都直接进入选图页面
                    SyrovioImageSelectorActivity.start(activity, data.type)
                }
            }
        }
    }

    /**
     * Maps action strings to the type codes used by onEffectSelected, matching case exactly; any
     * unknown string yields 0, the same as "aging".
     */
    fun actionToCode(s: String): Int {
        return when (s) {
            "filter" -> 1
            "hair" -> 3
            "cutout" -> 4
            "aging" -> 0
            "young" -> 6
            "cartoon" -> 2
            "hair_style" -> 8
            "ONE_BUTTON_CHANGE" -> 10
            "action_incall" -> 9
            "ACTION_BABY" -> 11
            "action_earse" -> 13
            else -> 0
        }
    }

    /// 数据源改变
    private fun onBannerDataChanged(fragment: EffectFragment, data: EffectBannerData?) {
        if (data != null) {
            // Replaces the whole banner entry, which drops the placeholder and any item added by
            // onPayResult.
            mViewModel.dataList[0] = data
            adapter?.notifyItemChanged(0)
            mViewModel.bindActivity(requireActivity())
        }
    }

    // 移除了条目
    private fun onItemRemoved(fragment: EffectFragment, position: Int?) {
        if (position != null) {
            // 同步界面数据
            val first = mViewModel.dataList[0] as EffectBannerData
            val effectList = first.items

            // The banner items are indexed one lower than the removed position, while the banner
            // adapter's data uses the position itself. For example, position 3 removes items[2]
            // and bannerAdapter.data[3], then updates the indicator count. Position 0 or a
            // non-type-2 item changes nothing. In every case the LiveData is then reset to null,
            // so the next delivery is ignored.
            val effectData = effectList.getOrNull(position - 1)
            if (effectData?.itemType == 2) {
                effectList.removeAt(position - 1)
                adapter?.bannerBinder?.bannerAdapter?.data?.let { dataList ->
                    dataList.removeAt(position)
                    adapter?.bannerBinder?.bannerAdapter?.notifyItemRemoved(position) // 通知删除
                    adapter?.bannerBinder?.indicator?.setCount(dataList.size)
                }
            }


            // 处理后复原live
            mViewModel.removedPosition.value = null
        }
    }

    // 加载更多的状态改变
    private fun onItemEvent(fragment: EffectFragment, state: LoadMoreStatus?) {
        // End and Fail map to their load-more calls; any other status, null included, completes
        // the current load.
        when (state) {
            LoadMoreStatus.End -> {
                adapter?.loadMoreModule?.loadMoreEnd()
            }
            LoadMoreStatus.Fail -> {
                adapter?.loadMoreModule?.loadMoreFail()
            }
            else -> {
                adapter?.loadMoreModule?.loadMoreComplete()
            }
        }
    }

    // 新用户条目
    private fun onNewUserEntryClick(fragment: EffectFragment, view: View) {
        // The dialog opens only when a pay channel is found for code 50, but the click is logged
        // either way.
        val deal = ServiceLocator().get(CampaignService::class.java).getPayChannel(50) // 新用户福利

        (getActivity())?.let {
            if (deal != null) {
                ProductDialog(it, "3")
                    .apply {
                        payListener = NetworkRetryAction(deal,it,this@EffectFragment,this)
                    }
                    .show()
            }
        }

        // 点击商品统计
        Analytics.logClick("12", "1") // 主页新用户条目
    }


    val bottomBannerAdCallback: AdEventListener = object :
        AdEventListener {

        override fun onAdFailed(errorCode: Int, errorMsg: String?, configuration: AdConfig) {
            // Hides the whole container when the ad fails, so no empty space is left.
            adContainer?.visibility = View.GONE
        }

        override fun onAdLoaded(result: MutableList<AdData>?, e: Exception?) {
            // Old ad views are cleared before the new ad is shown centered at full width.
            this@EffectFragment.adContainer?.let { container ->
                container.removeAllViews()
                container.visibility = View.VISIBLE
            }

            val layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT)
            layoutParams.gravity = Gravity.CENTER
            this@EffectFragment.bottomBannerAd?.show(this@EffectFragment.adContainer, layoutParams)

        }

        override fun onAdClick(configuration: AdConfig, data: AdData) {
            // Binds the activity again after a click; viewModelScope cancels this if the view
            // model is cleared first.
            mViewModel.viewModelScope.launch(Dispatchers.Main) { // 使用ViewModel的范围
                this@EffectFragment.bottomBannerAd?.bindActivity(this@EffectFragment.activity!!)
            }
        }
    }

}
