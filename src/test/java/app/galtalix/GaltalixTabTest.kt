/*
 * Opens the video tab of the main activity against the module server that ServerRule starts, and
 * checks the two CutoutFragment lists inside TabsFragment. It covers tab switching, the editor
 * each item opens, error display and retry, reloading on re-entry, and paging to the end. click()
 * performs a view click and drains the main looper. List contents are read as mapids from the
 * PageList adapter. awaitMain polls until the server's answer has been applied on the main thread.
 */
package app.galtalix

import android.graphics.Typeface
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.data.effect.PageList
import app.wallpaper.ui.ServerRule
import app.wallpaper.ui.awaitMain
import com.chad.library.adapter.base.loadmore.LoadMoreStatus
import com.slightlysweetcam.youtuo.studio.R
import com.syrovio.xeffect.effect.galtalix.GaltaLixEditorActivity
import com.syrovio.xeffect.effect.video.ui.smallvideo.detail.HeadVideoEditorActivity
import com.syrovio.xeffect.ui.main.SyrovioMainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class GaltalixTabTest {
    @get:Rule val server = ServerRule()
    private lateinit var activity: SyrovioMainActivity

    private fun click(id: Int) {
        activity.findViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun openTab(): TabsFragment {
        activity = Robolectric.buildActivity(SyrovioMainActivity::class.java).setup().get()
        click(R.id.menu_item_video)
        return activity.findFragment(TabsFragment::class.java)!!
    }

    private fun CutoutFragment.list() = requireView().findViewById<RecyclerView>(R.id.cutout_rv_content)
    private fun CutoutFragment.ids() = (list().adapter as PageList).data.map { it.contentInfo!!.mapid }

    @Test
    fun tabsSwitchAndItemsOpenTheirEditors() {
        val tabs = openTab()
        val tabViews = tabs.requireView().findViewById<ViewGroup>(R.id.ll_tab_container)
        // A tab counts as selected when its title is bold and its underline is visible.
        fun selected(i: Int) = tabViews.getChildAt(i).run {
            findViewById<TextView>(R.id.tv_multi_tab_text).typeface.style == Typeface.BOLD && findViewById<View>(R.id.v_multi_tab_line).visibility == View.VISIBLE
        }
        // The child fragments come in tab order: the first is sing, the second head.
        val (sing, head) = tabs.childFragmentManager.fragments.map { it as CutoutFragment }
        assertTrue(selected(0) && !selected(1) && sing.isVisible && !head.isVisible)
        for ((i, tab) in listOf(sing, head).withIndex()) {
            // The first pass uses the tab selected at start; the second taps tab 1.
            if (i == 1) tabViews.getChildAt(1).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            assertTrue(selected(i) && !selected(1 - i) && tab.isVisible)
            awaitMain { tab.ids().size == 10 }
            // The item at position i is tapped, so the index extra must equal i.
            tab.list().findViewHolderForAdapterPosition(i)!!.itemView.performClick()
            val started = shadowOf(activity).nextStartedActivity
            val mapid = tab.ids()[i]
            assertEquals((if (i == 0) GaltaLixEditorActivity::class else HeadVideoEditorActivity::class).java.name, started.component!!.className)
            assertEquals(listOf(i, mapid, 126611), listOf("key_index", "key_mapid", "key_moduleid").map { started.getIntExtra(it, -9) })
            // Each tab logs its own event prefix followed by the tapped item's mapid.
            val event = (if (i == 0) "sing_list_f000 " else "head_list_f000 ") + mapid
            assertTrue(ShadowLog.getLogsForTag("Analytics").any { it.msg == "trackWithMapId $event" })
        }
        assertTrue(!sing.isVisible)
    }

    @Test
    fun pagesLoadToTheEndAndAnErrorReloads() {
        // Listing the module in failModules makes the server fail it, so the first load shows the
        // error layout.
        server.edit("\"failModules\": []", "\"failModules\": [126611]")
        val sing = openTab().childFragmentManager.fragments[0] as CutoutFragment
        val error = sing.requireView().findViewById<View>(R.id.cutout_error_layout)
        awaitMain { error.visibility == View.VISIBLE }  // a 500 fails as a lost connection does
        server.edit("[126611]", "[]")
        // Tapping the error layout retries the load.
        error.performClick()
        awaitMain { sing.ids().size == 10 }
        assertEquals(View.GONE, error.visibility)
        // With the base URL pointed away from the server, the load-more triggered by scrolling
        // fails and brings back the error layout.
        server.down()
        sing.list().scrollToPosition(10)
        awaitMain { error.visibility == View.VISIBLE }
        server.up()
        click(R.id.menu_item_mine)
        click(R.id.menu_item_video)  // re-entering after an error reloads page 1
        awaitMain { error.visibility == View.GONE }
        // Each scroll to the last row loads the next page: 10 becomes 20, then 25.
        for (size in listOf(20, 25)) {
            sing.list().scrollToPosition(sing.ids().size)
            awaitMain { sing.ids().size == size }
        }
        val adapter = sing.list().adapter as PageList
        // After the short third page the adapter reports that nothing more can load.
        assertEquals(LoadMoreStatus.End, adapter.loadMoreModule.loadMoreStatus)
    }
}
