/*
 * Checks how the result screens choose, show and switch their result fragments under Robolectric.
 * open() loads the class named in an intent and builds that activity, and shown() finds the one
 * visible fragment among its EffectResultFragment instances. choose() opens the more dialog from
 * the shown fragment and clicks the row for a given type. The tests cover the picker flow into a
 * result, the fragment index per action type, launches with a null URL, switching in place versus
 * leaving for another screen, and the cutout list's result codes. ActionTracker is reset before
 * and after each test.
 */
package com.syrovio.xeffect.ui.result

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import app.galtalix.CutoutFragment
import app.galtalix.TabsFragment
import com.garnobex.incall.smallvideo.main.SmallVideoListActivity
import com.slightlysweetcam.youtuo.studio.R
import com.syrovio.xeffect.effect.elmite.EarseActivity
import com.syrovio.xeffect.effect.faceswap.face.FaceSwapResultFragment
import com.syrovio.xeffect.effect.faceswap.face.FaceswapActivity
import com.syrovio.xeffect.ui.album.SyrovioImageSelectorActivity
import com.syrovio.xeffect.ui.baby.BabyMainActivity
import com.syrovio.xeffect.ui.cutout.core.CutoutResultFragment
import com.syrovio.xeffect.ui.effect.result.EffectResultFragment
import com.syrovio.xeffect.ui.effect.result.aging.AgingResultFragment
import com.syrovio.xeffect.ui.effect.result.cartoon.CartoonResultFragment
import com.syrovio.xeffect.ui.effect.result.filter.FilterResultFragment
import com.syrovio.xeffect.ui.effect.result.hair.HairColorResultFragment
import com.syrovio.xeffect.ui.effect.result.hairstyle.HairStyleResultFragment
import com.syrovio.xeffect.ui.main.SyrovioMainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import ui.multitab.ActionTracker

@RunWith(RobolectricTestRunner::class)
class ResultScreenTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The same content URI is passed as key_img_url everywhere and expected back in the fragment
     * arguments.
     */
    private val url = "content://media/external/images/media/7"

    /**
     * Runs both before and after each test, because ActionTracker is static.
     */
    @Before @After
    fun resetTracker() {
        ActionTracker.tracking = false
        ActionTracker.count = 0
        ActionTracker.actions.clear()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    /**
     * Reads from the shadow application, so it sees activities started from any screen in the
     * test.
     */
    private fun nextStarted(): Intent? = shadowOf(app).nextStartedActivity

    @Suppress("UNCHECKED_CAST")
    private fun open(i: Intent): BaseResultActivity {
        // The intent's component names the concrete result activity; the cast requires it to
        // extend BaseResultActivity.
        val cls = Class.forName(i.component!!.className) as Class<BaseResultActivity>
        return Robolectric.buildActivity(cls, i).setup().get().also { idle() }
    }

    private fun effect(type: Int) = Intent(app, SyrovioEffectResultActivity::class.java)
        .putExtra("key_action_type", type).putExtra("key_img_url", url)

    // Glide adds its own request-manager fragment next to the result fragments.
    private val BaseResultActivity.results
        get() = supportFragmentManager.fragments.filterIsInstance<EffectResultFragment>()

    /**
     * Exactly one result fragment may be visible; single fails on none or on several.
     */
    private fun BaseResultActivity.shown(): Fragment = results.single { !it.isHidden }

    /**
     * Missing int keys read as 0, as Bundle.getInt returns by default.
     */
    private fun Fragment.args(vararg keys: String) = keys.map { requireArguments().getInt(it) }

    private fun choose(a: BaseResultActivity, type: Int) {
        a.shown().requireView().findViewById<View>(R.id.result_tv_more).performClick()
        val list = (ShadowDialog.getLatestDialog() as AlertDialog).listView
        // The dialog rows in order of action type: type 1 is row 1, type 6 is row 5 and type 13 is
        // row 10; a type not listed gives -1.
        val row = intArrayOf(0, 1, 2, 3, 4, 6, 8, 9, 10, 11, 13).indexOf(type)
        // getView builds the row, so the click listener receives a real view.
        list.performItemClick(list.adapter.getView(row, null, list), row, row.toLong())
        idle()
    }

    @Test
    fun pickedImageOpensTheResultScreenOnItsType() {
        // Action type 1 from the selector leads to the filter result.
        val pickIntent = Intent(app, SyrovioImageSelectorActivity::class.java).putExtra("key_action_type", 1)
        val selector = Robolectric.buildActivity(SyrovioImageSelectorActivity::class.java, pickIntent).setup().get()
        val picker = shadowOf(selector).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.action)
        shadowOf(selector).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.parse(url)))
        val result = open(nextStarted()!!)
        assertTrue(result is SyrovioEffectResultActivity)
        val shown = result.shown()
        assertTrue(shown is FilterResultFragment)
        assertEquals(url, shown.requireArguments().getString("key_img_url"))
        val image = shown.requireView().findViewById<View>(R.id.result_iv_image)
        // The Glide target tag on the image view shows that a load was started into it.
        assertTrue(image.getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag) != null)
    }

    @Test
    fun eachTypeShowsItsFragmentAtItsIndexAndBackClosesTheScreen() {
        // The pairs are in result-list order, so each pair's index must equal the position of the
        // fragment shown for that type.
        listOf(6 to AgingResultFragment::class, 0 to AgingResultFragment::class,
            1 to FilterResultFragment::class, 3 to HairColorResultFragment::class,
            4 to CutoutResultFragment::class, 2 to CartoonResultFragment::class,
            8 to HairStyleResultFragment::class, 10 to FaceSwapResultFragment::class
        ).forEachIndexed { index, (type, cls) ->
            val a = open(effect(type))
            // Every effect launch with a URL holds all eight result fragments and shows one of
            // them.
            assertEquals(8, a.results.size)
            assertEquals("type $type", index, a.results.indexOf(a.shown()))
            assertEquals(cls, a.shown()::class)
            // The default equals the type, so a missing extra also passes; only a different stored
            // type fails.
            assertEquals(type, a.shown().requireArguments().getInt("key_action_type", type))
            a.shown().requireView().findViewById<View>(R.id.result_tv_back).performClick()
            assertTrue("type $type", a.isFinishing)
        }
    }

    @Test
    fun nullUrlOnlyForCutoutTypeAndExtrasDefaults() {
        val ctx = Robolectric.buildActivity(SyrovioImageSelectorActivity::class.java).get()
        // With a null URL, the type 0 and type 10 launches start nothing, and each logs a "not
        // support" line under the Cutout tag.
        SyrovioEffectResultActivity.launch(ctx, 0, null)
        SyrovioCutoutResultActivity.launch(ctx, 10, null, 7, 3)
        assertNull(nextStarted())
        assertEquals(2, ShadowLog.getLogsForTag("Cutout").count { it.msg.contains("not support") })
        // Type 4 accepts a null URL and builds only its own fragment.
        SyrovioEffectResultActivity.launch(ctx, 4, null)
        assertEquals(1, open(nextStarted()!!).results.size)
        SyrovioCutoutResultActivity.launch(ctx, 4, null, 7, 3)
        val cutout = open(nextStarted()!!)
        val only = cutout.results.single()
        assertTrue(only is CutoutResultFragment && !only.isHidden)
        assertNull(only.requireArguments().getString("key_img_url"))
        // key_bg_id and key_moduld_id take 3 and 7 from the launch arguments, and select_mapid
        // defaults to -1.
        assertEquals(listOf(3, 7, -1), only.args("key_bg_id", "key_moduld_id", "select_mapid"))
        only.requireView().findViewById<View>(R.id.result_tv_back).performClick()
        assertTrue(cutout.isFinishing)
        // Only the image given: type 0 (second fragment), ids 1 and map id -1.
        val bare = open(Intent(app, SyrovioEffectResultActivity::class.java).putExtra("key_img_url", url))
        assertEquals(1, bare.results.indexOf(bare.shown()))
        val face = bare.results.last()
        // The last fragment gets the defaults 1, 1 and -1 when only the image is given.
        assertEquals(listOf(1, 1, -1), face.args("key_bg_id", "key_moduld_id", "select_mapid"))
    }

    @Test
    fun moreDialogSwitchesInPlaceOrLeavesForAnotherScreen() {
        val a = open(effect(0))
        ActionTracker.record(0)
        choose(a, 1)
        assertTrue(a.shown() is FilterResultFragment)
        // After the switch the list holds only 1; the 0 recorded beforehand does not appear.
        assertEquals(listOf(1), ActionTracker.actions)
        ActionTracker.actions.clear()
        // Choosing the type already shown keeps the screen open and records nothing.
        choose(a, 1)
        assertTrue(a.shown() is FilterResultFragment && !a.isFinishing)
        assertTrue(ActionTracker.actions.isEmpty())
        // These types leave the screen: it finishes and starts another activity, and only type 13
        // forwards the image URL.
        listOf(13 to EarseActivity::class.java, 9 to SmallVideoListActivity::class.java,
            10 to FaceswapActivity::class.java, 11 to BabyMainActivity::class.java).forEach { (type, cls) ->
            val b = open(effect(0))
            choose(b, type)
            assertTrue(b.isFinishing)
            val next = nextStarted()!!
            assertEquals(cls.name, next.component!!.className)
            if (type == 13) assertEquals(url, next.getStringExtra("key_img_url"))
        }
    }

    @Test
    fun cutoutListResult1001OpensFaceSwapResult() {
        // Uses a free port; baseUrl is restored in finally, so later tests keep their own value.
        val server = moduleserver.ModuleServer.start(0, java.nio.file.Paths.get("stubs/server/modules.json"))
        val oldUrl = core.mvp.source.BaseLoader.baseUrl
        core.mvp.source.BaseLoader.baseUrl = "http://127.0.0.1:" + server.address.port
        try {
            val controller = Robolectric.buildActivity(SyrovioMainActivity::class.java).setup()
            val main = controller.get()
            main.findViewById<View>(R.id.menu_item_video).performClick()
            idle()
            val list = main.findFragment(TabsFragment::class.java)!!
                .childFragmentManager.fragments.first() as CutoutFragment
            // Empties the queue of activities started by the main screen, so only the starts under
            // test remain.
            while (nextStarted() != null) Unit
            val data = Intent().putExtra("key_img_url", url)
            // Code 1002, and 1001 with a cancelled result, start nothing; only 1001 with RESULT_OK
            // opens a result with action type 10.
            list.onActivityResult(1002, Activity.RESULT_OK, data)
            list.onActivityResult(1001, Activity.RESULT_CANCELED, data)
            assertNull(nextStarted())
            list.onActivityResult(1001, Activity.RESULT_OK, data)
            val i = nextStarted()!!
            assertEquals(10, i.getIntExtra("key_action_type", -1))
            val result = open(i)
            assertTrue(result is SyrovioCutoutResultActivity)
            assertTrue(result.shown() is FaceSwapResultFragment)
            assertEquals(url, result.shown().requireArguments().getString("key_img_url"))
            // The cutout list's launch supplies bg id 0 and module id 126611, while the map id
            // stays at -1.
            assertEquals(listOf(0, 126611, -1), result.shown().args("key_bg_id", "key_moduld_id", "select_mapid"))
            controller.pause().stop().destroy()
        } finally {
            core.mvp.source.BaseLoader.baseUrl = oldUrl
            server.stop(0)
        }
    }
}
