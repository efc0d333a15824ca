/*
 * Exercises SyrovioMainActivity under Robolectric: its bottom tab bar and red points, the
 * campaign-chosen first tab, lazy tab setup, the centre button image flow, reward events, the tip
 * dialog and the launch state handling on resume. Every activity is built through start(), which
 * records its controller. tearDown first waits for the module-loading threads and drains their
 * answers on the main looper, and only then destroys the screens. setUp swaps a fresh subject into
 * the RxBus singleton and clears ActionTracker and LaunchState, because all three are
 * process-wide. Tests that need module data call withServer() before building the screen.
 */
package com.syrovio.xeffect.ui.main

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import app.effect.home.EffectFragment
import app.galtalix.TabsFragment
import com.slightlysweetcam.youtuo.studio.R
import com.syrovio.xeffect.App
import com.syrovio.xeffect.CampaignTracker
import com.syrovio.xeffect.effect.faceswap.face.FaceswapActivity
import com.syrovio.xeffect.ui.album.SyrovioImageSelectorActivity
import com.syrovio.xeffect.ui.baby.BabyMainActivity
import com.syrovio.xeffect.ui.cutout.CutoutActivity
import com.syrovio.xeffect.ui.effect.result.aging.AgingResultFragment
import com.syrovio.xeffect.ui.result.SyrovioEffectResultActivity
import com.syrovio.xeffect.ui.splash.SyrovioBackSplashActivity
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import lib.app.core.event.LaunchState
import lib.app.core.event.RewardEvent
import lib.base.core.bus.RxBus
import me.yokeyword.fragmentation.ISupportFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import ui.mine.AIMineFragment
import ui.multitab.ActionTracker
import ui.multitab.MultiTabFragment

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    /**
     * Controllers of every activity built by start(), destroyed in order in tearDown.
     */
    private val controllers = mutableListOf<ActivityController<out Activity>>()
    /**
     * Set only by withServer(); null means there is no server to stop.
     */
    private var server: com.sun.net.httpserver.HttpServer? = null

    @Before
    fun setUp() {
        // The bus is process-wide: drop subscribers left by activities of earlier tests.
        RxBus::class.java.getDeclaredField("subject").apply { isAccessible = true }
            .set(RxBus.get(), PublishSubject.create<Any>().toSerialized())
        ActionTracker.actions.clear()
        // LaunchState is static, and pending false keeps a resume from acting on a launch left
        // over from another test.
        LaunchState.pending = false
    }

    @After
    fun tearDown() {
        // The tabs load their modules on plain threads that answer on the main looper: let those
        // answers land while the screens still exist, so none reaches a later test.
        repeat(10) {
            // Finds live threads whose stack is inside app.store.ModuleRepository and waits up to
            // 10 s for each; the join and drain repeat ten times, so a load started while draining
            // is also waited for.
            Thread.getAllStackTraces().filter { (_, st) -> st.any { it.className.startsWith("app.store.ModuleRepository") } }
                .keys.forEach { it.join(10_000) }
            idle()
        }
        // The screens are destroyed only after the drain, so pending answers still find them
        // alive.
        controllers.forEach { it.pause().stop().destroy() }
        server?.stop(0)
        // Undoes the trampoline io scheduler set by withServer, because RxJavaPlugins hooks are
        // global.
        RxJavaPlugins.reset()
    }

    /**
     * Also idles after setup, so the startup work posted by the screen has run before the test
     * reads it.
     */
    private fun <T : Activity> start(cls: Class<T>, intent: Intent? = null): ActivityController<T> =
        Robolectric.buildActivity(cls, intent).setup().also { controllers += it; idle() }

    private fun main(): ActivityController<SyrovioMainActivity> = start(SyrovioMainActivity::class.java)
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    private fun Activity.item(id: Int): View = findViewById(id)
    private fun Activity.redPoint(id: Int): Int = item(id).findViewById<View>(R.id.nav_item_red_point).visibility
    /**
     * Each call takes one started intent from the shadow's queue and returns null when the queue
     * is empty.
     */
    private fun Activity.next(): Intent? = shadowOf(this).nextStartedActivity
    /** Class names of the screens started since the last call (the picker intent has none). */
    private fun Activity.opened() = generateSequence { next() }.mapNotNull { it.component?.className }.toList()
    /**
     * The prefs file that holds the tab red-point keys and the unlock counters read by these
     * tests.
     */
    private fun prefs() = App.instance.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)

    /** The one root shown in the activity's container. */
    private fun SyrovioMainActivity.shown(): Fragment =
        supportFragmentManager.fragments.single { it is ISupportFragment && !it.isHidden }.also { assertTrue((it as ISupportFragment).isSupportVisible) }

    /**
     * Must run before the activity is built, so its first module requests already go to this
     * server.
     */
    private fun withServer() {
        // trampoline runs io work on the subscribing thread, so those loads finish synchronously
        // inside the test.
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        // Port 0 lets the system pick a free port, which is read back from the server's address.
        server = moduleserver.ModuleServer.start(0, java.nio.file.Paths.get("stubs/server/modules.json"))
        core.mvp.source.BaseLoader.baseUrl = "http://127.0.0.1:" + server!!.address.port
    }

    @Test
    fun startShowsBarAndRedPointsAndToPageSelectsTab() {
        // commit writes synchronously, so the activity reads false at once: the mine red point is
        // GONE while wallpaper and video stay VISIBLE.
        prefs().edit().putBoolean("key_tab_mine_red_point", false).commit()
        val controller = main()
        val a = controller.get()
        // Checks the five tab items in bar order; only the money item is hidden.
        assertEquals(listOf(View.VISIBLE, View.VISIBLE, View.GONE, View.VISIBLE, View.VISIBLE),
            listOf(R.id.menu_item_effect, R.id.menu_item_wallpaper, R.id.menu_item_money, R.id.menu_item_video, R.id.menu_item_mine).map { a.item(it).visibility })
        assertTrue(a.item(R.id.menu_item_effect).isSelected)
        assertTrue(a.shown() is EffectFragment)
        assertEquals(listOf(View.VISIBLE, View.VISIBLE, View.GONE),
            listOf(R.id.menu_item_wallpaper, R.id.menu_item_video, R.id.menu_item_mine).map { a.redPoint(it) })

        // newIntent with to_page 3 switches the running activity to the mine tab and selects its
        // item.
        controller.newIntent(Intent().putExtra("to_page", 3)); idle()
        assertTrue(a.shown() is AIMineFragment)
        assertTrue(a.item(R.id.menu_item_mine).isSelected)
        // No to_page: the tab stays.
        controller.newIntent(Intent()); idle()
        assertTrue(a.shown() is AIMineFragment)
    }

    @Test
    fun campaignNameChoosesFirstTab() {
        withServer()
        // Each row gives a campaign name, the tab it should open first, the root fragment expected
        // and the red-point key that must be cleared.
        for ((name, tab, cls, key) in listOf(
            listOf("face_x", R.id.menu_item_wallpaper, MultiTabFragment::class.java, "key_tab_wp_red_point"),
            listOf("sing_x", R.id.menu_item_video, TabsFragment::class.java, "key_tab_video_red_point"))) {
            // The tracker is replaced before main() builds the activity, so each run sees its own
            // campaign name.
            App.instance.campaignTracker = object : CampaignTracker() { override fun getCampaignName() = name as String }
            val a = main().get()
            assertEquals(cls, a.shown().javaClass)
            assertTrue(a.item(tab as Int).isSelected)
            // Opening a tab through the campaign hides its red point and stores false under its
            // key, so the default true in the check below would fail if nothing were written.
            assertEquals(View.GONE, a.redPoint(tab))
            assertFalse(prefs().getBoolean(key as String, true))
        }
    }

    @Test
    fun tabSwitchShowsOneRootAndLazyInitsOnce() {
        withServer()
        val a = main().get()
        val multiTab = a.findFragment(MultiTabFragment::class.java)
        // Counts the tab buttons in the wallpaper screen's row; 0 before the first show proves the
        // row is filled lazily.
        val tabRow = { multiTab.requireView().findViewById<ViewGroup>(R.id.ll_tab_container).childCount }
        assertEquals(0, tabRow())
        a.item(R.id.menu_item_wallpaper).performClick(); idle()
        assertEquals(multiTab, a.shown())
        assertFalse(a.findFragment(EffectFragment::class.java).isSupportVisible)
        // The first show fills the row with two tabs from the server data.
        assertEquals(2, tabRow())
        a.item(R.id.menu_item_effect).performClick(); idle()
        assertTrue(a.shown() is EffectFragment)
        assertFalse(multiTab.isSupportVisible)
        a.item(R.id.menu_item_wallpaper).performClick(); idle()
        // Still 2 on the second show, so the row is never filled twice.
        assertEquals(2, tabRow())
        a.item(R.id.menu_item_video).performClick(); idle()
        assertTrue(a.shown() is TabsFragment)
        a.item(R.id.menu_item_mine).performClick(); idle()
        val mine = a.shown()
        assertTrue(mine is AIMineFragment)
        // The selected and unselected titles differ: mine and effect give two distinct text
        // colours.
        assertTrue(listOf(R.id.menu_item_mine, R.id.menu_item_effect).map { a.item(it).findViewById<TextView>(R.id.nav_item_title).currentTextColor }.distinct().size == 2)
        assertTrue(mine.requireView().findViewById<View>(R.id.mine_tv_creation).hasOnClickListeners())
    }

    @Test
    fun centreButtonPicksImageAndOpensResult() {
        val a = main().get()
        a.findViewById<View>(R.id.tab_center_btn).performClick()
        // The shadow records the selector intent without launching it, so the test builds the
        // selector from that intent itself.
        val selectorIntent = a.next()!!
        assertEquals(SyrovioImageSelectorActivity::class.java.name, selectorIntent.component!!.className)
        val selector = start(SyrovioImageSelectorActivity::class.java, selectorIntent).get()
        val pick = shadowOf(selector).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
        shadowOf(selector).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.parse("content://media/1")))
        assertTrue(selector.isFinishing)
        // The picker intent carries no component, so only the result screen intent matches.
        val resultIntent = generateSequence { selector.next() }.single { it.component != null }
        assertEquals(SyrovioEffectResultActivity::class.java.name, resultIntent.component!!.className)
        val result = start(SyrovioEffectResultActivity::class.java, resultIntent).get()
        val shown = result.supportFragmentManager.fragments.single { it is ISupportFragment && !it.isHidden }
        assertTrue(shown is AgingResultFragment)
        assertEquals("content://media/1", shown.requireArguments().getString("key_img_url"))
        // The centre button's action type 0 shows the aging result with the picked URI.
        assertEquals(0, shown.requireArguments().getInt("key_action_type"))

        // A cancelled pick opens nothing.
        val selector2 = start(SyrovioImageSelectorActivity::class.java, selectorIntent).get()
        shadowOf(selector2).receiveResult(shadowOf(selector2).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
        assertTrue(selector2.isFinishing)
        // opened() drains the queued intents and keeps only those with components, so an empty
        // list means no screen was started.
        assertEquals(emptyList<String>(), selector2.opened())
    }

    @Test
    fun rewardEventAddsUnlocksAndOpensFeature() {
        val a = main().get()
        // rewardType to (counter, opened screen, action type for the image selector)
        val cases = listOf(
            Triple(2, "aging", SyrovioImageSelectorActivity::class.java to 0),
            Triple(3, "cartoon", SyrovioImageSelectorActivity::class.java to 2),
            Triple(4, "filter", null),
            Triple(5, "color", null),
            Triple(6, "cut", CutoutActivity::class.java to -1),
            Triple(10, "young", SyrovioImageSelectorActivity::class.java to 6),
            Triple(11, "style", SyrovioImageSelectorActivity::class.java to 8),
            Triple(15, "one_button_change", FaceswapActivity::class.java to -1),
            Triple(13, null, BabyMainActivity::class.java to -1),
            Triple(7, null, null))
        // For each case the reward is posted; a counter case is then posted again to check the
        // count, while any other case checks that prefs are unchanged; finally the started screen
        // and its action type are checked.
        for ((type, counter, opened) in cases) {
            // The whole prefs map as text, compared after the event to prove that a type without a
            // counter writes nothing.
            val before = prefs().all.toString()
            val m = "reward $type"
            RxBus.get().post(RewardEvent(type)); idle()
            if (counter != null) {
                // Each reward adds 4 to key_unlock_now_<counter>: 4 after the first post and 8
                // after the second.
                assertEquals(m, 4, prefs().getInt("key_unlock_now_$counter", 0))
                RxBus.get().post(RewardEvent(type)); idle()
                assertEquals(m, 8, prefs().getInt("key_unlock_now_$counter", 0))
            } else {
                assertEquals(m, before, prefs().all.toString())
            }
            val started = a.next()
            assertEquals(m, opened?.first?.name, started?.component?.className)
            // A negative second value marks a target that takes no action type, so its extra is
            // not checked.
            if (opened != null && opened.second >= 0) assertEquals(m, opened.second, started!!.getIntExtra("key_action_type", -1))
            // Drains the intents still queued, so the next case sees only its own.
            a.opened()
        }
        // All actions recorded across the cases, in order; the pairs come from rewards posted
        // twice, and the single 11 from the one post of type 13.
        assertEquals(listOf(0, 0, 2, 2, 4, 4, 6, 6, 8, 8, 10, 10, 11), ActionTracker.actions)
    }

    @Test
    fun tipDialogOpensFeatureAndRecordsIt() {
        val a = main().get()
        // Finds the row whose text equals label, clicks it, checks that the dialog closed and
        // returns the row count.
        val pickEntry = { label: String ->
            val dialog = ShadowDialog.getLatestDialog() as AlertDialog
            val list = dialog.listView
            val pos = (0 until list.adapter.count).single { list.adapter.getItem(it).toString() == label }
            list.performItemClick(null, pos, pos.toLong()); idle()
            assertFalse(dialog.isShowing)
            list.adapter.count
        }
        a.showTipDialog(); idle()
        assertEquals("还有酷炫功能等你体验哦", ShadowDialog.getLatestDialog().findViewById<android.widget.TextView>(androidx.appcompat.R.id.alertTitle).text)
        // The current tab (none yet, so aging) is left out.
        assertEquals(4, pickEntry("背景魔法"))
        // The chosen entry opens cutout and records action 4.
        assertEquals(listOf(CutoutActivity::class.java.name), a.opened())
        assertEquals(listOf(4), ActionTracker.actions)
        a.showTipDialog(); idle()
        // Now cutout is the current tab and aging is offered.
        assertEquals(4, pickEntry("老化"))
        // The other entry starts a screen with action type 0, recorded after the 4.
        assertEquals(0, a.next()!!.getIntExtra("key_action_type", -1))
        assertEquals(listOf(4, 0), ActionTracker.actions)
    }

    @Test
    fun launchStateOnResume() {
        val controller = main()
        val a = controller.get()
        val decor = a.window.decorView as ViewGroup
        // The decor child count before resume, used to show that the overlay was added and then
        // removed.
        val children = decor.childCount
        LaunchState.pending = true
        LaunchState.launchType = 1
        // With launch type 1 pending, a pause and resume build the ad loader and the overlay;
        // pending then clears and the launch type drops to 0.
        controller.pause().resume(); idle()
        assertTrue(a.mainViewModel.adLoader != null && a.mainViewModel.overlay != null)
        // The stand-in ad fails at once, so the overlay is gone again.
        assertEquals(children, decor.childCount)
        assertFalse(LaunchState.pending)
        assertEquals(0, LaunchState.launchType)

        LaunchState.pending = true
        LaunchState.launchType = 2
        // Launch type 2 starts SyrovioBackSplashActivity once and clears pending.
        controller.pause().resume(); idle()
        assertEquals(listOf(SyrovioBackSplashActivity::class.java.name), a.opened())
        assertFalse(LaunchState.pending)
        // With pending false, a further resume starts nothing.
        controller.pause().resume(); idle()
        assertEquals(emptyList<String>(), a.opened())
    }
}
