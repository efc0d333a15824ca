/*
 * Robolectric tests for the call show list screens, the favourites list and the paged module
 * store, run against a local HTTP server fed from a JSON stub file. setUp makes RxJava io work run
 * inline, resets the shared caches and the click guard, then starts the server and points
 * BaseLoader at it; tearDown undoes this. Helpers launch an activity, idle the main looper, fetch
 * the list fragment, click past the guard, and read Glide request fields from a card.
 */
package app.calltab.ui

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.calltab.VideoListCache
import app.module.data.PagedModuleStore
import base.common.ClickGuard
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.garnobex.incall.bean.ContentInfoBean
import com.garnobex.incall.smallvideo.main.SmallVideoListActivity
import com.slightlysweetcam.youtuo.studio.R
import com.syrovio.xeffect.effect.faceswap.video.FaceSwapVideoEditorActivity
import com.syrovio.xeffect.effect.galtalix.GaltaLixEditorActivity
import com.syrovio.xeffect.effect.video.ui.VideoCollectActivity
import com.syrovio.xeffect.effect.video.ui.smallvideo.detail.HeadVideoEditorActivity
import com.syrovio.xeffect.ui.main.SyrovioMainActivity
import com.sun.net.httpserver.HttpServer
import core.mvp.source.BaseLoader
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import moduleserver.ModuleServer
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.Paths
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class CallListTest {
    @get:Rule val tmp = TemporaryFolder()
    private var server: HttpServer? = null
    private val defaultUrl = BaseLoader.baseUrl
    private val app get() = RuntimeEnvironment.getApplication()

    @Before fun setUp() {
        // Trampoline runs io work on the calling thread, so a single looper idle completes a load.
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        // These singletons and static maps outlive a test, so they are cleared to keep one test's
        // modules and count texts out of the next.
        PagedModuleStore.instance = null
        ModulePresenter.countTexts.clear()
        ModulePresenter.downloadCountTexts.clear()
        VideoListCache.getInstance().apply { moduleBound = false; pendingOpen = false; contents = null; firstContents = null }
        // lastClick is reset by reflection, so the guard does not swallow the first click of a
        // test.
        ClickGuard::class.java.getDeclaredField("lastClick").apply { isAccessible = true }.set(null, null)
        serve(Paths.get("stubs/server/modules.json"))
    }

    @After fun tearDown() {
        server?.stop(0)
        // baseUrl is static; without this, later tests would still point at the stopped server's
        // port.
        BaseLoader.baseUrl = defaultUrl
        RxJavaPlugins.reset()
        PagedModuleStore.instance = null
    }

    private fun serve(data: Path) {
        server?.stop(0)
        // Port 0 picks a free port, and baseUrl is rebuilt from the loopback host and the port the
        // server was given.
        server = ModuleServer.start(0, data).also { BaseLoader.baseUrl = "http://127.0.0.1:" + it.address.port }
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    private fun <T : Activity> launch(type: Class<T>, intent: Intent? = null) =
        Robolectric.buildActivity(type, intent).setup().also { idle() }
    /**
     * Assumes the list fragment is the first fragment of the activity.
     */
    private fun list(a: Activity) =
        (a as androidx.fragment.app.FragmentActivity).supportFragmentManager.fragments[0] as CallListFragment
    private fun click(v: View) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) // past ClickGuard's 500 ms
        v.performClick()
        idle()
    }
    private fun card(f: CallListFragment, i: Int): View {
        // RecyclerView has holders only for laid-out rows, so the row is scrolled in first; the !!
        // fails the test if it is still missing.
        f.contentList.scrollToPosition(i)
        idle()
        return f.contentList.findViewHolderForAdapterPosition(i)!!.itemView
    }
    /**
     * nextStartedActivity consumes the intent and returns null when no activity was started.
     */
    private fun started() = shadowOf(app).nextStartedActivity
    private fun error(layout: View) = layout.findViewById<View>(R.id.layout_error)
    private fun glide(v: View, field: String): Any? {
        // Glide keeps its request as a tag on the target view; the request's private fields reveal
        // the loaded model and the transcode class.
        val request = v.findViewById<View>(R.id.iv_preview).getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag)
        return request.javaClass.getDeclaredField(field).apply { isAccessible = true }.get(request)
    }

    @Test fun callShowListShowsTabsCardsPagesAndOpensEditor() {
        val f = list(launch(SmallVideoListActivity::class.java).get())
        val tabs = f.tabList.adapter as CallListFragment.TabAdapter
        assertEquals(listOf("热门", "新品", "搞笑", "情感"), tabs.modules.map { it.moduleName })
        assertEquals(View.VISIBLE, f.expandButton.visibility)
        // Expanding adds one tab item, 5 against 4 collapsed, and collapsing again restores 4.
        f.expandButton.performClick()
        assertEquals(5, tabs.itemCount)
        f.expandButton.performClick()
        assertEquals(4, tabs.itemCount)

        assertEquals(10, f.videoAdapter.itemCount)
        val first = card(f, 0)
        assertEquals("热门 1", first.findViewById<TextView>(R.id.tv_label).text)
        val count = first.findViewById<TextView>(R.id.tv_like)
        assertTrue(count.text.matches(Regex("\\d\\.\\d万人收藏")))
        assertTrue(count.isShown && count.height > 0)
        // Card 0 loads a still preview, and card 1 a GIF decoded as GifDrawable.
        assertTrue((glide(first, "model") as String).endsWith("/media/preview.png?id=10001"))
        assertTrue((glide(card(f, 1), "model") as String).endsWith("/media/anim.gif?id=10002"))
        assertEquals(GifDrawable::class.java, glide(card(f, 1), "transcodeClass"))

        click(card(f, 0))
        val intent = started()
        assertEquals(HeadVideoEditorActivity::class.java.name, intent.component!!.className)
        // The editor receives the clicked index, the whole loaded page of 10 and the module id.
        assertEquals(0, intent.getIntExtra("key_index", -1))
        assertEquals(10, (intent.getSerializableExtra("key_list") as List<*>).size)
        assertEquals(131756, intent.getIntExtra("key_moduleid", 0))
        assertTrue(ShadowLog.getLogsForTag("Analytics").any { it.msg == "trackClick head_list_f000 10001" })
        click(card(f, 4)) // the ad slot (resourctype 100)
        // null means the click on the ad slot started no activity.
        assertNull(started())

        // Scrolling to the last row four times loads further pages, taking the count from 10 to
        // 25.
        repeat(4) { card(f, f.videoAdapter.itemCount - 1) }
        assertEquals(25, f.videoAdapter.itemCount)
        val stored = app.getSharedPreferences("WallpaperCache", 0)
        // Pages are cached under moduleId_page keys; page 4 is stored and page 5 is not.
        assertTrue(stored.contains("131756_4") && !stored.contains("131756_5"))

        click(f.tabList.findViewHolderForAdapterPosition(1)!!.itemView)
        // Selecting the second tab replaces the cards with that module's first page of 10 and
        // marks the tab selected.
        assertEquals(10, f.videoAdapter.itemCount)
        assertEquals("新品 1", f.videoAdapter.cards[0].name)
        assertTrue(f.tabList.findViewHolderForAdapterPosition(1)!!.itemView.isSelected)
    }

    @Test fun moduleListIsReadFromTheStoredCopyForADay() {
        launch(SmallVideoListActivity::class.java)
        val stored = app.getSharedPreferences("WallpaperCache", 0)
        assertNotNull(stored.getString("131755_0", null))
        // With the server stopped, only the stored copy can fill the tab list.
        server!!.stop(0)
        val hour = 3_600_000L
        for ((age, fromCopy) in listOf(23 * hour to true, 25 * hour to false)) {
            // The m-prefixed key holds the save time: a copy 23 hours old is used, while one 25
            // hours old forces a fetch that fails and shows the error layout.
            stored.edit().putLong("m131755_0", System.currentTimeMillis() - age).commit()
            // Dropping the store instance makes the next launch read preferences again instead of
            // memory.
            PagedModuleStore.instance = null
            val f = list(launch(SmallVideoListActivity::class.java).get())
            assertEquals(fromCopy, f.tabList.adapter?.itemCount == 4)
            assertEquals(!fromCopy, error(f.catalogStateLayout).isShown)
        }
    }

    @Test fun failingServerShowsErrorsAndRetryReloads() {
        val data = tmp.root.toPath().resolve("modules.json")
        val json = Files.readString(Paths.get("stubs/server/modules.json"))
        // Rewrites the stub's failModules list, so failing(131756) makes the server fail that
        // module.
        fun failing(vararg ids: Int) = Files.writeString(data, json.replaceFirst("\"failModules\": []", "\"failModules\": " + ids.contentToString()))
        failing(131755, 131756)
        serve(data)
        val f = list(launch(SmallVideoListActivity::class.java).get())
        assertTrue(error(f.catalogStateLayout).isShown)

        // With only 131756 failing, the retry loads the 4 tabs, but the content of the first tab
        // still shows its error.
        failing(131756)
        click(error(f.catalogStateLayout).findViewById(R.id.btn_refresh))
        assertFalse(error(f.catalogStateLayout).isShown)
        assertEquals(4, f.tabList.adapter!!.itemCount)
        assertTrue(error(f.contentStateLayout).isShown)

        failing()
        // Clearing all failures lets the content retry fill the first page of 10.
        click(error(f.contentStateLayout).findViewById(R.id.btn_refresh))
        assertFalse(error(f.contentStateLayout).isShown)
        assertEquals(10, f.videoAdapter.itemCount)
    }

    @Test fun favouritesListSavedEntriesAndOpenEditorByPaytype() {
        val main = launch(SyrovioMainActivity::class.java).get()
        click(main.findViewById(R.id.menu_item_mine))
        click(main.findViewById(R.id.mine_tv_collect))
        val collect = started()
        // The intent started from the mine tab relaunches the favourites activity, at first with
        // nothing stored.
        val empty = list(launch(VideoCollectActivity::class.java, collect).get())
        assertTrue(empty.rootView.findViewById<View>(R.id.collect_none).isShown)
        assertEquals(View.GONE, empty.rootView.findViewById<View>(R.id.appbar).visibility)

        val prefs = app.getSharedPreferences("app_prefs", 0)
        val paths = mapOf(0 to "/sdcard/call/a.mp4", 2 to "/sdcard/call/b.gif", 3 to "/sdcard/call/c.gif")
        // Favourites are a string set of paths; keys built from each file name give its pay type
        // and a preview path.
        prefs.edit().putStringSet("key_collect_data", paths.values.toSet())
            .putInt("/b.gif_type", 2).putInt("/c.gif_type", 3).putString("/a.mp4_pic", "/sdcard/call/a.png").commit()
        val controller = launch(VideoCollectActivity::class.java, collect)
        val f = list(controller.get())
        assertFalse(f.rootView.findViewById<View>(R.id.collect_none).isShown)
        assertEquals(3, f.videoAdapter.itemCount)
        val editors = mapOf(0 to HeadVideoEditorActivity::class.java, 2 to GaltaLixEditorActivity::class.java,
            3 to FaceSwapVideoEditorActivity::class.java)
        for ((type, editor) in editors) {
            // Each pay type opens its own editor, with a one-item list whose url or developer
            // field is the stored path.
            click(card(f, f.videoAdapter.cards.indexOfFirst { it.paytype == type }))
            val intent = started()
            assertEquals(editor.name, intent.component!!.className)
            val item = (intent.getSerializableExtra("key_list") as List<*>).single() as ContentInfoBean
            assertEquals(paths[type], item.videoUrl ?: item.developer)
        }
        assertEquals("/sdcard/call/a.png", f.videoAdapter.cards.first { it.paytype == 0 }.dpreview)

        // The editor saves a set of the same size, one favourite swapped, while the list is in the background.
        prefs.edit().putStringSet("key_collect_data", paths.values.toSet() - paths[3]!! + "/sdcard/call/d.mp4").commit()
        // The set keeps its size but changes one entry, so the reload on resume must compare
        // contents, not the count.
        controller.pause().resume()
        idle()
        // Sorted, because a set gives the cards no fixed order.
        assertEquals(listOf("/sdcard/call/a.mp4", "/sdcard/call/b.gif", "/sdcard/call/d.mp4"),
            f.videoAdapter.cards.map { it.videoUrl ?: it.developer }.sorted())
    }

    @Test fun pagedStoreDropsDuplicatesEndsOnEmptyPageAndClearsLoadingFlag() {
        val store = PagedModuleStore.getInstance(app)
        val state = store.getPageState(131756)
        // Page 1 twice and then page 4 each leave 10 items and the loading flag cleared;
        // afterwards page stays 1 and endReached is set.
        for (page in listOf(1, 1, 4)) {
            store.loadPage(131756, page).subscribe({}, {})
            idle()
            assertFalse(store.isLoading(131756))
            assertEquals(10, state.contents.value!!.size)
        }
        assertEquals(1, state.page)
        assertTrue(state.endReached)
        // A failed reload of page 1 starts the module over, so the next page 1 is kept.
        store.loadPage(131756, 2).subscribe({}, {})
        // Nothing listens on loopback port 1, so the page-1 reload fails.
        BaseLoader.baseUrl = "http://127.0.0.1:1"
        store.loadPage(131756, 1).subscribe({}, { PagedModuleStore.logPageError(state, it) })
        idle()
        // The failed reload clears the module's content.
        assertNull(state.contents.value)
        serve(Paths.get("stubs/server/modules.json"))
        store.loadPage(131756, 1).subscribe({}, {})
        idle()
        assertEquals(10, state.contents.value!!.size)
        var failure: Throwable? = null
        // Unknown module 999 reaches the error callback during the call, since io work runs
        // inline, and leaves no loading flag behind.
        store.loadPage(999, 1).subscribe({}, { failure = it })
        assertNotNull(failure)
        assertFalse(store.isLoading(999))
    }

    @Test fun countTextsAreSharedByFileName() {
        fun bean(video: String?, gif: String? = null) = ContentInfoBean().apply { videoUrl = video; developer = gif }
        // Texts are shared by file name: urls on different hosts ending in clip.mp4, and a
        // developer path with the same file name, give one text.
        val text = ModulePresenter.randomCountBeanText(bean("http://a/x/clip.mp4"))
        assertTrue(text.matches(Regex("\\d\\.\\d万人收藏")))
        assertEquals(text, ModulePresenter.randomCountText(bean("http://b/y/clip.mp4")))
        assertEquals(text, ModulePresenter.randomCountBeanText(bean(null, "/z/clip.mp4")))
        // Download counts are shared the same way, so both v.mp4 paths format alike.
        assertEquals(ModulePresenter.formatDownloadCount(bean("/p/v.mp4")), ModulePresenter.formatDownloadCount(bean("/q/v.mp4")))
        // With neither a url nor a developer value, the text is empty.
        assertEquals("", ModulePresenter.randomCountText(bean(null)))
        // a developer value with no separator is its own key
        assertEquals(ModulePresenter.randomCountBeanText(bean(null, "anim.gif")), ModulePresenter.randomCountText(bean(null, "anim.gif")))
        assertEquals(ModulePresenter.formatDownloadCount(bean(null, "anim.gif")), ModulePresenter.formatDownloadCount(bean(null, "anim.gif")))
        // A videoUrl without any '/' makes randomCountText throw instead of using the whole value.
        assertThrows(StringIndexOutOfBoundsException::class.java) { ModulePresenter.randomCountText(bean("clip.mp4")) }
    }
}
