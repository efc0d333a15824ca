/*
 * Drives the effect home tab inside a Robolectric-built main activity and checks its banner, tile
 * list, click routing, unlock gate, cover video player, bottom ad and reward handling. Before each
 * test, start() makes RxJava's main scheduler run work inline and empties the static player
 * registry, action tracker and log. It then builds and resumes the activity, drains the main
 * looper and looks up the EffectFragment. After each test, end() tears the activity down unless
 * the test already destroyed it. Time moves only through idle(), which advances the main looper's
 * clock, so every delay and throttle check is deterministic.
 */
package app.effect.home

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.common.money.api.error.MoneyException
import app.common.money.ui.task.PayTask
import app.effect.unlock.EntranceUnlockDialog
import app.effects.home.data.EffectBannerData
import app.effects.home.data.EffectClickData
import app.effects.home.data.EffectItemData
import com.cool.libcoolmoney.api.entity.ActivityResult
import com.cool.libcoolmoney.data.repo.CoolMoneyRepo
import com.cool.libcoolmoney.event.RewardConfig
import com.garnobex.incall.bean.ContentBean
import com.garnobex.incall.smallvideo.main.SmallVideoListActivity
import com.slightlysweetcam.youtuo.studio.R
import com.syrovio.xeffect.ui.album.SyrovioImageSelectorActivity
import com.syrovio.xeffect.ui.baby.BabyMainActivity
import com.syrovio.xeffect.ui.cutout.CutoutActivity
import com.syrovio.xeffect.ui.home.VideoPlayerRegistry
import com.syrovio.xeffect.ui.main.SyrovioMainActivity
import com.syrovio.xeffect.ui.shortvideo.FunVideoActivity
import com.syrovio.xeffect.ui.wallpaper.detail.SyrovioWallpaperDetailActivity
import io.reactivex.android.plugins.RxAndroidPlugins
import io.reactivex.schedulers.Schedulers
import lib.app.core.ui.home.unlock.UnlockManager
import lib.base.core.bus.RxBus
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import ui.multitab.ActionTracker
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class EffectHomeTest {
    /**
     * Kept as a field so end() can pause, stop and destroy the same activity the test built.
     */
    private lateinit var ctl: ActivityController<SyrovioMainActivity>
    private lateinit var f: EffectFragment

    /**
     * Runs every task due within ms milliseconds of simulated time; with the default 0 it only
     * runs what is already due.
     */
    private fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
    private fun list(id: Int) = f.requireView().findViewById<RecyclerView>(id)
    /**
     * findViewHolderForAdapterPosition returns null for rows that are not laid out, so the !!
     * fails the test when a position is off screen.
     */
    private fun item(id: Int, i: Int): View = list(id).findViewHolderForAdapterPosition(i)!!.itemView
    /**
     * Pops one intent from the shadow's queue of started activities, so each call consumes a
     * start; null means nothing was started since the last call.
     */
    private fun next(): Intent? = shadowOf(ctl.get()).nextStartedActivity
    private fun opened(): String = next()!!.component!!.className
    private fun logs() = ShadowLog.getLogsForTag("Analytics").map { it.msg }
    /**
     * Reads a remaining-unlock count from UnlockManager's preferences, 0 when the key was never
     * written.
     */
    private fun counter(key: String) = UnlockManager.getInstance().spUtils.preferences.getInt(key, 0)

    @Before
    fun start() {
        // With the trampoline scheduler, work observed on the main thread runs on the calling
        // thread, so results land before the next assertion.
        RxAndroidPlugins.setMainThreadSchedulerHandler { Schedulers.trampoline() }
        // The registry and tracker are static and outlive the activity, so leftovers from an
        // earlier test would leak into this one without these clears.
        VideoPlayerRegistry.cache.clear()
        ActionTracker.actions.clear()
        ShadowLog.clear()
        // setup() runs create, start, post-create, resume and makes the activity visible, so the
        // fragment's views exist after the looper is drained.
        ctl = Robolectric.buildActivity(SyrovioMainActivity::class.java).setup()
        idle()
        f = ctl.get().findFragment(EffectFragment::class.java)!!
    }

    @After
    fun end() {
        // bottomBannerAdFailsAndHides destroys the activity itself, so teardown is skipped when
        // that already happened.
        if (!ctl.get().isDestroyed) ctl.pause().stop().destroy()
        RxAndroidPlugins.reset()
        ActionTracker.tracking = false
        VideoPlayerRegistry.cache.clear()
    }

    @Test
    fun tabShowsBannerInPlayOrderAndTiles() {
        // The banner is the view model's first data entry, and its actions follow the default play
        // order that EffectRulesTest also checks.
        val banner = f.mViewModel.dataList[0] as EffectBannerData
        assertEquals(listOf("action_incall", "ACTION_BABY", "hair_style", "aging", "cutout", "cartoon", "filter", "action_earse"),
            banner.items.map { it.action })
        assertEquals(8, list(R.id.banner_rv).adapter!!.itemCount)
        // Tiles have an order of their own, different from the banner's; the titles are read from
        // the first eight laid-out rows.
        val tiles = (0 until 8).map { item(R.id.effect_list_rv, it).findViewById<TextView>(R.id.tile_tv_title).text.toString() }
        assertEquals(listOf("老化", "卡通化", "换发型", "背景魔法", "宝贝魔法", "消除", "来电秀", "滤镜"), tiles)
    }

    @Test
    fun tileTapGoesThroughUnlockGate() {
        item(R.id.effect_list_rv, 0).performClick() // aging, no unlocks left
        val dialog = ShadowDialog.getLatestDialog() as EntranceUnlockDialog
        assertNull(next())
        // The counting button's request cannot succeed here, so a toast appears and the dialog
        // stays open.
        dialog.getCountingButton().performClick()
        assertEquals("网络连接失败", ShadowToast.getTextOfLatestToast())
        assertTrue(dialog.isShowing)
        dialog.findViewById<View>(R.id.effect_vip_tv_unlock).performClick()
        assertEquals("开通会员解锁", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).title)

        // Stores two unlocks, then idles 500 ms so the click throttle, which drops taps within 500
        // ms of the last accepted one, lets the next tap through.
        UnlockManager.getInstance().spUtils.putInt("key_unlock_now_aging", 2, true)
        idle(500)
        item(R.id.effect_list_rv, 0).performClick()
        val open = next()!!
        // Aging opens the image selector with action type 0, the code actionToCode gives "aging".
        assertEquals(SyrovioImageSelectorActivity::class.java.name to 0, open.component!!.className to open.getIntExtra("key_action_type", -1))
        // An accepted tap spends one unlock: 2 becomes 1.
        assertEquals(1, counter("key_unlock_now_aging"))
        // This tap comes 0 ms after the accepted one, so the throttle drops it before any unlock
        // is spent or screen started.
        item(R.id.effect_list_rv, 0).performClick() // too fast: dropped
        assertNull(next())
        assertEquals(1, counter("key_unlock_now_aging"))
    }

    @Test
    fun tileTypesOpenTheirScreens() {
        // Idles 500 ms to clear the throttle, then calls the adapter's action listener directly
        // with only the type set.
        fun open(type: Int): Intent? { idle(500); f.adapter!!.actionListener!!(EffectClickData(type, 0, "")); return next() }
        assertEquals(SmallVideoListActivity::class.java.name, open(9)!!.component!!.className)
        // Only the incall type 9 was recorded by ActionTracker at this point.
        assertEquals(listOf(9), ActionTracker.actions)
        assertEquals(BabyMainActivity::class.java.name, open(11)!!.component!!.className)
        val fun7 = open(7)!!
        assertEquals(FunVideoActivity::class.java.name, fun7.component!!.className)
        assertTrue(fun7.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
        assertEquals(13, open(13)!!.getIntExtra("key_action_type", -1))
        // Types 5, -1 and -2 start nothing and show no dialog; type 5 is still logged as a type
        // click while -2 is not.
        assertEquals(listOf(null, null, null), listOf(open(5), open(-1), open(-2)))
        assertNull(ShadowDialog.getLatestDialog())
        assertTrue("trackTypeClick 5" in logs() && "trackTypeClick -2" !in logs())
    }

    @Test
    fun bannerTapRoutesByAction() {
        val banner = list(R.id.banner_rv)
        // Scrolls so the holder at i is laid out, and idles 500 ms so the previous banner tap does
        // not throttle this one.
        fun page(i: Int): View { banner.scrollToPosition(i); idle(500); return item(R.id.banner_rv, i) }
        page(1).performClick() // ACTION_BABY
        assertEquals(BabyMainActivity::class.java.name, opened())
        page(4).performClick() // cutout
        assertEquals(CutoutActivity::class.java.name, opened())
        page(2).performClick() // hair_style: gated, no unlocks left
        assertNull(next())
        assertTrue(ShadowDialog.getLatestDialog() is EntranceUnlockDialog)
        // One cartoon unlock: the tap passes code 2 and spends it, leaving 0.
        UnlockManager.getInstance().spUtils.putInt("key_unlock_now_cartoon", 1, true)
        page(5).performClick() // cartoon
        assertEquals(2, next()!!.getIntExtra("key_action_type", -1))
        assertEquals(0, counter("key_unlock_now_cartoon"))
        // Builds content 77 with the given video, other and download URLs and hands it to the item
        // listener as a wallpaper item.
        fun wallpaper(video: String?, other: String?, down: String? = "d.png"): Intent {
            val content = ContentBean(77).apply { otherMsg = other; contentInfo.videoUrl = video; contentInfo.downurl = down }
            idle(500); f.adapter!!.itemListener!!(EffectItemData(1, "wallpaper", content = content)); return next()!!
        }
        fun Intent.params() = listOf(component!!.className, getStringExtra("id"), getIntExtra("isVideo", -1),
            getParcelableExtra<Uri>("uri")?.toString(), getParcelableExtra<Uri>("uri2")?.toString())
        val detail = SyrovioWallpaperDetailActivity::class.java.name
        // With only a video URL, both uri and uri2 carry it and isVideo is 1; the next cases show
        // other replacing uri2, and the download URL used with isVideo 0 when there is no video.
        assertEquals(listOf(detail, "77", 1, "v.mp4", "v.mp4"), wallpaper("v.mp4", null).params())
        assertEquals(listOf(detail, "77", 1, "v.mp4", "o.mp4"), wallpaper("v.mp4", "o.mp4").params())
        assertEquals(listOf(detail, "77", 0, "d.png", null), wallpaper(null, null).params())
        assertEquals(listOf(detail, "77", 0, null, null), wallpaper(null, null, null).params())
        // Each routed banner tap logs its action code followed by 2.
        assertTrue(logs().containsAll(listOf("trackFunctionClick 6 2", "trackFunctionClick 9 2", "trackFunctionClick 5 2", "trackFunctionClick 7 2")))
    }

    @Test
    fun coverPlayerStartsAfterScrollStopsAndPausesWhenHidden() {
        val rv = list(R.id.main_rv_content)
        val player = VideoPlayerRegistry.cache["EffectCoverVideo_0"]!!.player
        rv.smoothScrollBy(0, 10)
        // A smooth scroll advances only while the looper runs, so time is stepped 1 ms at a time
        // until the list settles.
        while (rv.scrollState != RecyclerView.SCROLL_STATE_IDLE) idle(1)
        // 399 ms after the scroll settles the player is still in state 0; one more millisecond
        // starts it, so playback waits 400 ms after scrolling stops.
        idle(399)
        assertEquals(0, player.currentState)
        idle(1)
        assertEquals(2, player.currentState) // playing
        // Switching to the mine tab pauses the cover player, and switching back resumes it.
        ctl.get().findViewById<View>(R.id.menu_item_mine).performClick(); idle()
        assertEquals(5, player.currentState) // paused
        ctl.get().findViewById<View>(R.id.menu_item_effect).performClick(); idle()
        assertEquals(2, player.currentState)
    }

    @Test
    fun coverPlayerStartsWhenTheListGrowsBelowItsFirstRow() {
        val rv = list(R.id.main_rv_content)
        val height = rv.layoutParams.height
        // a short list, scrolled down and back: only the header row is in view
        rv.layoutParams.height = 10; rv.requestLayout(); idle()
        rv.scrollBy(0, 500); rv.scrollBy(0, -500); idle()
        // the list grows: the banner is revealed below the header, which stays first
        rv.layoutParams.height = height; rv.requestLayout(); idle()
        val player = VideoPlayerRegistry.cache["EffectCoverVideo_0"]!!.player
        rv.smoothScrollBy(0, 10)
        while (rv.scrollState != RecyclerView.SCROLL_STATE_IDLE) idle(1)
        // Even though the first visible row never changed, the player starts 400 ms after the next
        // scroll stops.
        idle(400)
        assertEquals(2, player.currentState)
    }

    @Test
    @Config(qualifiers = "h200dp")
    fun coverPlayerScrolledOutIsReleased() {
        assertNotNull(VideoPlayerRegistry.cache["EffectCoverVideo_0"])
        list(R.id.main_rv_content).smoothScrollBy(0, 2000)
        idle(2000)
        // Scrolling the cover row away releases its player from the registry.
        assertTrue(VideoPlayerRegistry.cache.isEmpty())
    }

    @Test
    fun bottomBannerAdFailsAndHides() {
        // No ad is loaded here, so the container stays GONE, also across a pause and resume.
        assertEquals(View.GONE, f.adContainer!!.visibility)
        ctl.pause().resume(); idle()
        assertEquals(View.GONE, f.adContainer!!.visibility)
        ctl.pause().stop().destroy()
        // Destroying the activity drops the ad reference and empties the player registry.
        assertNull(f.bottomBannerAd)
        assertTrue(VideoPlayerRegistry.cache.isEmpty())
    }

    @Test
    fun rewardResultUnpaidShowsNoAward() {
        val answers = mutableListOf<Throwable?>()
        // A paid task answers with an award of "8" straight away; an unpaid one runs PayTask's own
        // execute and records each error it reports.
        fun task(paid: Boolean) = object : PayTask() {
            override fun execute(repo: CoolMoneyRepo, callback: (ActivityResult?, Throwable?) -> Unit) =
                if (paid) callback(ActivityResult(ActivityResult.Award("8")), null)
                else super.execute(repo) { r, t -> answers += t; callback(r, t) }
        }
        // With 12 the task is never run, so no answer is recorded.
        RxBus.get().post(RewardConfig(task(false), 12)); idle()
        assertTrue(answers.isEmpty())
        // With 11 the unpaid task runs and every error it reports is a MoneyException, and no
        // award dialog is shown.
        RxBus.get().post(RewardConfig(task(false), 11)); idle()
        assertTrue(answers.isNotEmpty() && answers.all { it is MoneyException })
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
        // The paid task's award of 8 is shown as "+8" in an alert dialog.
        RxBus.get().post(RewardConfig(task(true), 11)); idle()
        assertEquals("+8", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)
    }
}
