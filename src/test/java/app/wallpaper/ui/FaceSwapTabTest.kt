/*
 * Holds the waiting helpers and ServerRule that the tab tests share, and tests the wallpaper tab.
 * ServerRule copies modules.json into a temporary directory, starts ModuleServer on a free port
 * and points BaseLoader at it. edit() rewrites that copy by text substitution, so the next request
 * sees the change; down() and up() switch the base URL away from and back to the live server. The
 * tests cover the video page's pager with linked titles, failure and retry, the image tab's
 * two-column grid with load-more and pull-to-refresh, and WallPaperViewModel's paging rules.
 */
package app.wallpaper.ui

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager
import app.data.effect.PageList
import app.galtalix.CutoutFragment
import com.slightlysweetcam.youtuo.studio.R
import com.sun.net.httpserver.HttpServer
import com.syrovio.xeffect.ui.main.SyrovioMainActivity
import core.mvp.source.BaseLoader
import moduleserver.ModuleServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.rules.ExternalResource
import org.robolectric.RuntimeEnvironment
import com.chad.library.adapter.base.loadmore.LoadMoreStatus
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ui.multitab.MultiTabFragment
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.Paths

/** Waits for the server's answer to reach the main thread. */
fun awaitMain(cond: () -> Boolean) {
    // Requests run on other threads, so the 10 s deadline uses real time rather than the looper's
    // simulated clock.
    val end = System.nanoTime() + 10_000_000_000L
    // Draining once before checking lets a condition already met by queued work pass without
    // sleeping.
    shadowOf(Looper.getMainLooper()).idle()
    while (!cond()) {
        check(System.nanoTime() < end) { "timed out" }
        // Sleeping gives the network thread time to post its answer before the looper is drained
        // again.
        Thread.sleep(5)
        shadowOf(Looper.getMainLooper()).idle()
    }
}

/** Waits for the server's answer to be posted to the main thread, without running it. */
fun awaitPosted() {
    val end = System.nanoTime() + 10_000_000_000L
    // The looper is idle while nothing is queued; the loop ends once a task is posted and leaves
    // it unrun, so the test can change state before it runs.
    while (shadowOf(Looper.getMainLooper()).isIdle) {
        check(System.nanoTime() < end) { "timed out" }
        Thread.sleep(5)
    }
}

/** Starts the content server stand-in on a copy of its data file, which a test may change while it runs. */
class ServerRule : ExternalResource() {
    lateinit var data: Path
    lateinit var server: HttpServer
    /**
     * The server was started on port 0, so the port actually bound is read from its address.
     */
    fun up() { BaseLoader.baseUrl = "http://127.0.0.1:" + server.address.port }
    /**
     * Requests made while the base URL points here fail to reach the server, which the tests treat
     * as a lost connection.
     */
    fun down() { BaseLoader.baseUrl = "http://127.0.0.1:1" }
    /**
     * A plain text replace; if from is not found the file is rewritten unchanged.
     */
    fun edit(from: String, to: String) = Files.writeString(data, Files.readString(data).replace(from, to))
    override fun before() {
        data = Files.createTempDirectory("srv").resolve("modules.json")
        // Edits go to the copy, so the stubs file on disk is never changed; the relative path
        // resolves against the working directory.
        Files.copy(Paths.get("stubs/server/modules.json"), data)
        server = ModuleServer.start(0, data)
        up()
    }
    override fun after() {
        server.stop(0)
        data.parent.toFile().deleteRecursively()
        // Restores the base URL from the system property, or its default, so later tests do not
        // reach the stopped server.
        BaseLoader.baseUrl = System.getProperty("module.server.url", "http://127.0.0.1:8089")
    }
}

@RunWith(RobolectricTestRunner::class)
class FaceSwapTabTest {
    @get:Rule val server = ServerRule()

    private fun openTab(): MultiTabFragment {
        val activity = Robolectric.buildActivity(SyrovioMainActivity::class.java).setup().get()
        activity.findViewById<View>(R.id.menu_item_wallpaper).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        return activity.findFragment(MultiTabFragment::class.java)!!
    }

    /**
     * The video page is found by the tag of its class name; the cast fails if another fragment
     * holds that tag.
     */
    private fun MultiTabFragment.video() = childFragmentManager.findFragmentByTag(WallPaperFragment::class.java.name) as WallPaperFragment

    @Test
    fun videoTabShowsNamedChildrenAsPagesWithLinkedTitles() {
        val wall = openTab().video()
        val pager = wall.requireView().findViewById<ViewPager>(R.id.view_pager)
        // The pager gets its adapter only after the server's answer is applied.
        awaitMain { pager.adapter != null }
        // the spinner is hidden and stops turning (a parent keeps drawing a hidden child that still animates)
        val spinner = wall.requireView().findViewById<View>(R.id.wp_main_loading_view)
        assertEquals(View.GONE, spinner.visibility)
        assertNull(spinner.animation)
        // 131839 has three children; the unnamed one is skipped
        assertEquals(2, pager.adapter!!.count)
        val indicator = wall.requireView().findViewById<ViewGroup>(R.id.magic_indicator)
        assertEquals(View.VISIBLE, indicator.visibility)
        // The title views sit two levels down: the indicator's first child holds the row of titles
        // as its first child.
        val titles = ((indicator.getChildAt(0) as ViewGroup).getChildAt(0) as LinearLayout)
        assertEquals(listOf("热门", "搞笑"), (0 until titles.childCount).map { (titles.getChildAt(it) as TextView).text.toString() })
        val selected = wall.resources.getColor(R.color.indicator_item_text_selected)
        titles.getChildAt(1).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, pager.currentItem)
        assertEquals(1, wall.currentPage)
        assertEquals(selected, (titles.getChildAt(1) as TextView).currentTextColor)
        // Setting the pager directly also moves the highlight, so titles and pager stay linked in
        // both directions.
        pager.currentItem = 0
        assertEquals(selected, (titles.getChildAt(0) as TextView).currentTextColor)
        assertTrue(selected != (titles.getChildAt(1) as TextView).currentTextColor)
        // The resumed page fragment is the one on screen.
        val page = wall.childFragmentManager.fragments.filterIsInstance<WallPaperPageFragment>().first { it.isResumed }
        val grid = page.requireView().findViewById<RecyclerView>(R.id.wallpaper_page_rv)
        awaitMain { grid.adapter!!.itemCount >= 10 }
    }

    @Test
    fun videoTabFailureShowsErrorAndTapRetries() {
        // With the server unreachable from the start, the first load fails.
        server.down()
        val wall = openTab().video()
        val error = wall.requireView().findViewById<View>(R.id.wallpaper_error_layout)
        awaitMain { error.visibility == View.VISIBLE }
        assertNotNull(error.background)  // opaque over the spinner, which a failure leaves shown
        // server up but failing the module
        server.up()
        // The server is reachable again but fails this module, so the retry shows the error once
        // more.
        server.edit("\"failModules\": []", "\"failModules\": [131839]")
        error.performClick()
        // The tap hides the error layout at once, before the request returns.
        assertEquals(View.GONE, error.visibility)
        awaitMain { error.visibility == View.VISIBLE }
        // the server answers again, now with a root that has no children: one untitled page
        server.edit("[131839]", "[]")
        // Empties the root's child list and gives it one content item, so the answer has no named
        // children.
        server.edit("[131840, 131841, 131842], \"contents\": []", "[], \"contents\": [{\"mapid\": 9}]")
        error.performClick()
        val pager = wall.requireView().findViewById<ViewPager>(R.id.view_pager)
        awaitMain { pager.adapter != null }
        assertEquals(View.GONE, error.visibility)
        // A single page gets no titles, so the indicator is hidden.
        assertEquals(1, pager.adapter!!.count)
        assertEquals(View.GONE, wall.requireView().findViewById<View>(R.id.magic_indicator).visibility)
        // a load whose answer arrives after the view is gone
        error.performClick()
        wall.parentFragmentManager.beginTransaction().remove(wall).commitNow()
        awaitPosted()
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(wall.view)
    }

    @Test
    fun imageTabListsModuleInTwoColumnsAndPullRefreshes() {
        val multi = openTab()
        multi.requireView().findViewById<ViewGroup>(R.id.ll_tab_container).getChildAt(1).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val cutout = multi.childFragmentManager.findFragmentByTag(CutoutFragment::class.java.name)!!
        assertTrue(cutout.isVisible)
        val list = cutout.requireView().findViewById<RecyclerView>(R.id.cutout_rv_content)
        fun ids() = (list.adapter as PageList).data.map { it.contentInfo!!.mapid }
        awaitMain { ids().size == 10 }
        val page1 = ids()
        // The grid lays items out in two columns.
        assertEquals(2, (list.layoutManager as StaggeredGridLayoutManager).spanCount)
        val swipe = cutout.requireView().findViewById<SwipeRefreshLayout>(R.id.cutout_swipe_refresh_layout)
        assertFalse(swipe.isRefreshing)
        // Scrolling to row 10 reaches the end of page one and loads the next ten.
        list.scrollToPosition(10)
        awaitMain { ids().size == 20 }
        // the pull gesture ends in the spinner's animation, which calls this listener; Robolectric runs no view animation
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
            .get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        awaitMain { ids().size == 10 }
        // The refresh brings back page one's ids, compared sorted so only the set of ids must
        // match.
        assertEquals(page1.sorted(), ids().sorted())
    }

    @Test
    fun pagingRules() {
        val vm = WallPaperViewModel(RuntimeEnvironment.getApplication())
        fun load(page: Int, shuffle: Boolean = false) {
            // Both values are reset so awaitMain waits for this request's own outcome.
            vm.loaded.value = null
            vm.errorMessage.value = null
            vm.requestPage(page, 126611, shuffle)
            awaitMain { vm.loaded.value == true || vm.errorMessage.value != null }
        }
        fun ids() = vm.listModel.data.map { it.contentInfo!!.mapid }
        load(1)
        val page1 = ids()
        load(2)
        // After page 2 more can still load.
        assertEquals(LoadMoreStatus.Complete, vm.listModel.loadMoreModule.loadMoreStatus)
        load(3)  // 25 items: pageid 3 >= pages 3 ends the list
        // The third page was accepted, so the page counter reads 3.
        assertEquals(3, vm.page)
        assertEquals(25, ids().size)
        assertEquals(LoadMoreStatus.End, vm.listModel.loadMoreModule.loadMoreStatus)
        server.down()
        // A failed request keeps the page at 3, shows the error message and marks load-more
        // failed.
        load(4)
        assertEquals("无网络", vm.errorMessage.value)
        assertEquals(3, vm.page)
        assertEquals(LoadMoreStatus.Fail, vm.listModel.loadMoreModule.loadMoreStatus)  // the footer offers a retry
        server.up()
        load(1, shuffle = true)  // page 1 clears the list; the shuffle only reorders that page
        assertEquals(1, vm.page)
        assertEquals(page1.sorted(), ids().sorted())
        // a late answer to an earlier request is dropped when another module is asked for
        vm.requestPage(2, 126611, false)
        awaitPosted()
        vm.loaded.value = null
        vm.requestPage(1, 131840, false)
        awaitMain { vm.loaded.value == true }
        assertEquals((20001..20010).toList(), ids())
        assertEquals(1, vm.page)
    }
}
