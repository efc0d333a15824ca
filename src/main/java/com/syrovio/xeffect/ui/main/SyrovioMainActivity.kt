/*
 * Hosts the app's bottom-tab home screen: onCreate builds a class-keyed map of root fragments and
 * a separate order list, both shaped by remote switches, then loads them all and picks a start tab
 * from the campaign name. Tab taps go through TabSelectHandler, while selectTab and onNewIntent
 * move the navigation bar from code. Four interstitial ad managers are bound to this activity's
 * lifecycle and to the application's activity callbacks. onResume consumes one pending LaunchState
 * to show a guide overlay with an ad or a back-splash screen, and reward events raise stored
 * unlock counts before opening the matching feature through openFeature.
 */
package com.syrovio.xeffect.ui.main

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.collection.ArrayMap
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.syrovio.xeffect.App
import com.syrovio.xeffect.ad.cutout.CutoutListInterAdMgr
import com.syrovio.xeffect.ad.open_screen_flow.EffectBackMainInterAdMgr
import com.syrovio.xeffect.ad.open_screen_flow.EnterMainInterAdMgr
import com.syrovio.xeffect.ad.open_screen_flow.WpBackMainInterAdMgr
import com.syrovio.xeffect.effect.faceswap.face.FaceswapActivity
import com.syrovio.xeffect.ui.album.SyrovioImageSelectorActivity
import com.syrovio.xeffect.ui.baby.BabyMainActivity
import com.syrovio.xeffect.ui.cutout.CutoutActivity
import com.syrovio.xeffect.ui.guide.UserGuideMgr
import com.syrovio.xeffect.ui.splash.SyrovioBackSplashActivity
import com.syrovio.xeffect.ui.widgets.NavigationView
import com.cool.base.base.BaseSupportActivity
import com.garnobex.incall.smallvideo.main.SmallVideoListActivity
import com.slightlysweetcam.youtuo.studio.R
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import lib.app.core.ad.AppConfig
import lib.app.core.ad.RemoteSwitches
import com.syrovio.xeffect.ad.banner.AdLoader
import lib.app.core.ad.state.SplashFlags
import lib.app.core.event.LaunchState
import lib.app.core.event.RewardEvent
import lib.app.core.record.AppInitializer
import app.galtalix.TabsFragment
import app.core.main.tracking.Analytics
import app.effects.home.data.EffectClickData
import app.effect.home.EffectFragment
import lib.app.core.ui.home.unlock.UnlockManager
import lib.effect.app.ui.dialog.ClickItem
import lib.effect.app.ui.dialog.ItemClickListener
import ui.multitab.ActionTracker
import ui.multitab.FeatureLauncher
import ui.multitab.GuideOverlay
import ui.multitab.MainViewModel
import ui.multitab.MultiTabFragment
import lib.app.core.ui.main.TabSelectHandler
import ui.multitab.TipDialog
import ui.multitab.UnlockDialogListener
import ui.mine.AIMineViewModel
import ui.mine.AIMineFragment as MineFragment
import lib.base.core.bus.RxBus
import lib.base.core.util.ActivityHelper
import lib.base.core.util.SpHelper
import lib.base.event.CampaignService
import lib.base.event.EventBus
import lib.base.event.ServiceLocator
import me.yokeyword.fragmentation.ISupportFragment
import java.lang.ref.WeakReference

class SyrovioMainActivity : BaseSupportActivity(), ItemClickListener {
    companion object {
        fun start(ctx: Context) {
            ctx.startActivity(Intent(ctx, SyrovioMainActivity::class.java).apply {
                // NEW_TASK lets start be called with a non-activity Context such as the
                // application.
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            })
        }
    }

    private val spUtils: SpHelper by lazy { SpHelper.getInstance(applicationContext) }
    /**
     * Scoped to this activity; onResume keeps the guide overlay and ad loader here, and onCreate
     * observes its busyState.
     */
    val mainViewModel: MainViewModel by lazy { ViewModelProvider(this).get(MainViewModel::class.java) }
    private val aiMineViewModel: AIMineViewModel by lazy { ViewModelProvider(this).get(AIMineViewModel::class.java) }
    /**
     * Each manager is created lazily on first access in onCreate, where it is wired to lifecycle
     * and application callbacks.
     */
    val enterMainAdMgr: EnterMainInterAdMgr by lazy {
        EnterMainInterAdMgr(this, true)
    }
    val effectBackAdMgr: EffectBackMainInterAdMgr by lazy {
        EffectBackMainInterAdMgr(this, true)
    }
    val wpBackAdMgr: WpBackMainInterAdMgr by lazy {
        WpBackMainInterAdMgr(this, true)
    }
    val cutoutListAdMgr: CutoutListInterAdMgr by lazy {
        CutoutListInterAdMgr(this, true)
    }
    private lateinit var tabLayout: NavigationView
    private lateinit var tabCenterButton: ImageView
    /**
     * Used both as a position in selectTab's 0–3 scheme and, in onCreate, as an index into
     * fragmentOrder; campaign matching may move it to 1 or 2.
     */
    private var selectedTab = 0
    private var stopped = false
    /**
     * ArrayMap does not keep insertion order, so fragmentOrder holds the tab order and the root
     * fragment array is built from it.
     */
    private val fragmentsByClass = ArrayMap<Class<out Fragment>, ISupportFragment>()
    private var fragmentOrder = arrayListOf<Class<out Fragment>>()
    private var campaignSubscription: Disposable? = null
    private var rewardSubscription: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main_page)

        tabLayout = findViewById(R.id.tab_layout)
        tabCenterButton = findViewById(R.id.tab_center_btn)
        UserGuideMgr.activityRef = WeakReference(this)
        ActivityHelper.prepare(this)
        ActivityHelper.setup(this)
        // The effect fragment is always added first, so it sits at index 0 of fragmentOrder.
        val effectFragment = EffectFragment()
        effectFragment.arguments = Bundle()
        fragmentsByClass[EffectFragment::class.java] = effectFragment
        fragmentOrder.add(EffectFragment::class.java)

        
        // The face-swap fragment and tab exist only when this remote switch is on; INVISIBLE keeps
        // the item's space in the bar instead of removing it.
        if (RemoteSwitches.isEnabled("other_ad_switch")) {
            val multiTabFragment = MultiTabFragment()
            val args = Bundle()
            args.putInt("key_args", 0)
            multiTabFragment.arguments = args
            fragmentsByClass[MultiTabFragment::class.java] = multiTabFragment
            fragmentOrder.add(MultiTabFragment::class.java)

            tabLayout.setItemTitle(R.id.menu_item_wallpaper, getString(R.string.tab_face_swap))
            tabLayout.setItemVisibility(R.id.menu_item_wallpaper, View.VISIBLE)
        } else {
            tabLayout.setItemVisibility(R.id.menu_item_wallpaper, View.INVISIBLE)
        }
        
        tabCenterButton.visibility = View.VISIBLE

        
        tabLayout.setItemVisibility(R.id.menu_item_video, View.VISIBLE)
        // The Galtalix fragment is added only when enabled, after the face-swap one, so its index
        // is 1 or 2 depending on the switch above.
        if (RemoteSwitches.isGaltalixEnabled()) {
            fragmentsByClass[TabsFragment::class.java] = TabsFragment()
            fragmentOrder.add(TabsFragment::class.java)
            tabLayout.setItemTitle(R.id.menu_item_video, getString(R.string.tab_galtalix))
        } else {
            tabLayout.setItemVisibility(R.id.menu_item_video, View.INVISIBLE)
        }
        
        // The mine fragment is always added last.
        fragmentsByClass[MineFragment::class.java] = MineFragment()
        fragmentOrder.add(MineFragment::class.java)

        tabLayout.setSelectedListener(TabSelectHandler(this))
        // The !! throws if the tracker is null.
        val campaignTracker = App.instance.get().campaignTracker!!
        val name = campaignTracker.getCampaignName()
        if (!name.isNullOrEmpty()) {
            // A campaign name containing "face" selects tab 1 when the face-swap tab exists;
            // otherwise the second branch selects tab 2 when Galtalix is enabled. Either branch
            // also stores its red-point flag as false, so the reads further down keep that dot
            // hidden.
            if (RemoteSwitches.isEnabled("other_ad_switch") && name.contains("face")) {
                selectedTab = 1
                tabLayout.setItemTitle(R.id.menu_item_wallpaper, getString(R.string.tab_face_swap))
                spUtils.putBoolean("key_tab_wp_red_point", false, false)
                tabLayout.setRedPointVisible(R.id.menu_item_wallpaper, false)
            } else if (RemoteSwitches.isGaltalixEnabled() && (name.contains("head") || name.contains("sing") || name.contains(""))) {
                selectedTab = 2
                tabLayout.setItemTitle(R.id.menu_item_video, getString(R.string.tab_galtalix))
                spUtils.putBoolean("key_tab_video_red_point", false, false)
                tabLayout.setRedPointVisible(R.id.menu_item_video, false)
            }
        }

        // indexOfKey and then keyAt round-trip to the same class, so the start index given to
        // loadMultipleRootFragment is fragmentOrder's position of the selected class; e.g. with
        // both switches on and selectedTab 1 it resolves to MultiTabFragment at index 1.
        val lastTab = fragmentsByClass.indexOfKey(fragmentOrder[selectedTab])

        // Sized from the map, which holds exactly one entry per class in fragmentOrder, so the
        // loop fills every slot in tab order.
        val fragments = arrayOfNulls<ISupportFragment>(fragmentsByClass.size)

        for (i in fragmentOrder.indices) {
            fragments[i] = fragmentsByClass[fragmentOrder[i]]
        }
        loadMultipleRootFragment(R.id.fl_container, fragmentOrder.indexOf(fragmentsByClass.keyAt(lastTab)), *fragments)

        // Brings the navigation bar in line with the fragment shown at start.
        selectTab(selectedTab)
        // Each dot defaults to true, so a tab shows its dot until something stores false under its
        // key.
        tabLayout.setRedPointVisible(R.id.menu_item_wallpaper, spUtils.preferences.getBoolean("key_tab_wp_red_point", true))
        tabLayout.setRedPointVisible(R.id.menu_item_money, spUtils.preferences.getBoolean("key_tab_cutout_red_point", true))
        tabLayout.setRedPointVisible(R.id.menu_item_mine, spUtils.preferences.getBoolean("key_tab_mine_red_point", true))
        tabLayout.setRedPointVisible(R.id.menu_item_video, spUtils.preferences.getBoolean("key_tab_video_red_point", true))
        tabCenterButton.setOnClickListener {
            SyrovioImageSelectorActivity.start(this)
        }

        // One-shot: on the first event equal to 2 the campaign service is started and then paused,
        // and the subscription disposes itself; other values are ignored.
        campaignSubscription = EventBus.getInstance().events.subscribe { event ->
            if (event != null && event == 2) {
                ServiceLocator().get(CampaignService::class.java).start()
                ServiceLocator().get(CampaignService::class.java).pause()
                campaignSubscription?.dispose()
                campaignSubscription = null
            }
        }
        // Each manager gets a weak activity reference, observes this lifecycle and hears every
        // activity's lifecycle across the app; cutoutListAdMgr gets only the last two.
        enterMainAdMgr.activityRef = WeakReference(this@SyrovioMainActivity)
        lifecycle.addObserver(enterMainAdMgr)
        application.registerActivityLifecycleCallbacks(enterMainAdMgr.lifecycleCallbacks)
        effectBackAdMgr.activityRef = WeakReference(this@SyrovioMainActivity)
        lifecycle.addObserver(effectBackAdMgr)
        App.instance.getApp().registerActivityLifecycleCallbacks(effectBackAdMgr.lifecycleCallbacks)
        wpBackAdMgr.activityRef = WeakReference(this@SyrovioMainActivity)
        lifecycle.addObserver(wpBackAdMgr)
        App.instance.getApp().registerActivityLifecycleCallbacks(wpBackAdMgr.lifecycleCallbacks)
        lifecycle.addObserver(cutoutListAdMgr)
        App.instance.getApp().registerActivityLifecycleCallbacks(cutoutListAdMgr.lifecycleCallbacks)
        // The ad loader built in onResume is handed this same busyState; once it turns false, the
        // guide overlay is told that loading finished.
        mainViewModel.busyState.observe(this) { busy ->
            if (!busy) {
                mainViewModel.overlay?.onLoadFinished()
            }
        }

        // Events are delivered on the main thread because onRewardEvent may start activities.
        if (rewardSubscription == null) {
            rewardSubscription = RxBus.get().toObservable(RewardEvent::class.java)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe { event ->
                        onRewardEvent(event)
                    }
        }
        Analytics.init("", "")
    }

    override fun onItemClick(itemData: ClickItem?, view: View?, position: Int) {
        when (position) {
            // adSuppressed is true only while showAd runs and is reset as soon as it returns;
            // fromBackground is cleared beforehand.
            0 -> {
                SplashFlags.fromBackground = false
                SplashFlags.adSuppressed = true
                enterMainAdMgr.showAd()
                SplashFlags.adSuppressed = false
            }
        }
    }

    /**
     * These splash flags and ActionTracker fields are shared objects that outlive the activity, so
     * they are reset here and a later instance starts from defaults.
     */
    override fun onDestroy() {
        campaignSubscription?.dispose()
        rewardSubscription?.dispose()
        campaignSubscription = null
        SplashFlags.splashShown = false
        SplashFlags.splashMode = 1
        SplashFlags.fromBackground = false
        ActionTracker.tracking = false
        ActionTracker.count = 0
        ActionTracker.actions.clear()

        super.onDestroy()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)

        intent?.run {
            // The "to_page" extra picks the tab; without it the current tab is selected again.
            selectedTab = getIntExtra("to_page", selectedTab)
            selectTab(selectedTab)
            return
        }
    }

    override fun onResume() {
        super.onResume()
        AppInitializer.init(spUtils)

        // A pending launch is handled once: type 1 shows the guide overlay and loads an ad, type 2
        // opens the back-splash screen, and both fields are reset afterwards so later resumes skip
        // this block.
        if (LaunchState.pending) {
            if (LaunchState.launchType == 1) {
                // 退出到前台，显示引导层
                mainViewModel.overlay = GuideOverlay().also{ overlay ->
                    overlay.attach(this)
                    // The loader is created once and then reused from the ViewModel on later
                    // resumes.
                    if (mainViewModel.adLoader == null) {
                        mainViewModel.adLoader = AdLoader(applicationContext, 2000, AppConfig.getInstance().adSlot)
                    }
                    // Maps launchSubType to the page id passed to load; e.g. subtype 4 loads page
                    // 10, and an unlisted subtype such as 3 falls back to 2.
                    val adPageId = when (LaunchState.launchSubType) {
                        0 -> 2
                        1 -> 3
                        2 -> 6
                        4 -> 10
                        6 -> 11
                        8 -> 15
                        10 -> 13
                        else -> 2
                    }
                    mainViewModel.adLoader!!.load(this, mainViewModel.busyState, adPageId, true)
                }
            }
            if (LaunchState.launchType == 2) {
                // Set before the splash starts, so the flag is already true when that screen
                // opens.
                SplashFlags.fromBackground = true
                SyrovioBackSplashActivity.start(this)
            }

            LaunchState.launchType = 0
            LaunchState.pending = false
        }

        UserGuideMgr.showPending()
    }

    override fun onStop() {
        super.onStop()

        stopped = true
    }

    /**
     * Opens a tip for the tab ActionTracker reports; the dialog's observer is tied to this
     * lifecycle, its clicks open features through FeatureLauncher and its unlock actions go
     * through UnlockDialogListener.
     */
    override fun showTipDialog() {
        val tab = ActionTracker.currentTab()
        TipDialog(this, tab, "还有酷炫功能等你体验哦", true).apply {
            this@SyrovioMainActivity.lifecycle.addObserver(lifecycleObserver)
            clickListener = FeatureLauncher(this@SyrovioMainActivity)
            unlockListener = UnlockDialogListener(this@SyrovioMainActivity, this)
            show()
        }
    }

    /**
     * Only changes the bar's selected item; any unknown position falls back to the effect tab,
     * e.g. 3 selects mine and 7 selects effect.
     */
    fun selectTab(position: Int) {
        val tabId = when (position) {
            0 -> R.id.menu_item_effect
            1 -> R.id.menu_item_wallpaper
            2 -> R.id.menu_item_video
            3 -> R.id.menu_item_mine
            else -> R.id.menu_item_effect
        }

        tabLayout.setSelectedId(tabId)
    }

    /**
     * Types 4, 9, 10 and 11 open their own screens, type 5 opens nothing, and any other type goes
     * to the image selector with that type; every call, type 5 included, is recorded in
     * ActionTracker.
     */
    fun openFeature(data: EffectClickData) {
        when (data.type) {
            4 -> CutoutActivity.start(this@SyrovioMainActivity, null)
            5 -> {
            }
            9 -> SmallVideoListActivity.start(this@SyrovioMainActivity, true)
            10 -> startActivity(Intent(this@SyrovioMainActivity, FaceswapActivity::class.java))
            11 -> BabyMainActivity.start(this, true)
            else -> SyrovioImageSelectorActivity.start(this@SyrovioMainActivity, data.type)
        }

        ActionTracker.record(data.type)
    }

    /**
     * Two independent lookups on rewardType: the first adds 4 uses to a stored unlock counter
     * (e.g. a cartoon count of 1 becomes 5 for type 3), the second opens the matching feature.
     * Types 4 and 5 only add uses, type 13 only opens the baby screen through feature 11, and
     * unlisted types do nothing.
     */
    private fun onRewardEvent(event: RewardEvent) {
        // 奖励到账后增加对应功能的解锁次数
        val unlockManager = UnlockManager.getInstance()
        // Counters live in UnlockManager's SpHelper, not in this activity's spUtils.
        val sp = unlockManager.spUtils
        when (event.rewardType) {
            2 -> sp.putInt("key_unlock_now_aging", sp.preferences.getInt("key_unlock_now_aging", 0) + 4, false)
            3 -> sp.putInt("key_unlock_now_cartoon", sp.preferences.getInt("key_unlock_now_cartoon", 0) + 4, false)
            4 -> sp.putInt("key_unlock_now_filter", sp.preferences.getInt("key_unlock_now_filter", 0) + 4, false)
            5 -> sp.putInt("key_unlock_now_color", sp.preferences.getInt("key_unlock_now_color", 0) + 4, false)
            6 -> sp.putInt("key_unlock_now_cut", sp.preferences.getInt("key_unlock_now_cut", 0) + 4, false)
            10 -> sp.putInt("key_unlock_now_young", sp.preferences.getInt("key_unlock_now_young", 0) + 4, false)
            11 -> sp.putInt("key_unlock_now_style", sp.preferences.getInt("key_unlock_now_style", 0) + 4, false)
            15 -> sp.putInt("key_unlock_now_one_button_change", sp.preferences.getInt("key_unlock_now_one_button_change", 0) + 4, false)
        }
        when (event.rewardType) {
            2 -> openFeature(EffectClickData(0, 0, ""))
            3 -> openFeature(EffectClickData(2, 0, ""))
            6 -> openFeature(EffectClickData(4, 0, ""))
            13 -> openFeature(EffectClickData(11, 0, ""))
            15 -> openFeature(EffectClickData(10, 0, ""))
            10 -> openFeature(EffectClickData(6, 0, ""))
            11 -> openFeature(EffectClickData(8, 0, ""))
        }
    }
}
