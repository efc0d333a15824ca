/*
 * Shows a two-column staggered grid of content items whose pages are requested through a shared
 * view model, and opens one of two editor screens when an item is tapped. All setup happens in
 * onLazyInitView, and isInitialized keeps onSupportVisible from reading the view model before that
 * has run. Load results come back through two LiveData values: errorMessage reveals the error
 * layout, and loaded stops the refresh spinner and clears the error. An optional header video view
 * gets the fragment's resume, pause and destroy events.
 */
package app.galtalix

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.SimpleItemAnimator
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import app.wallpaper.ui.WallPaperViewModel as FaceswapListViewModel
import app.log.TagLogger
import app.core.main.tracking.Analytics
import base.fragment.BaseFragment
import base.util.NetworkUtil
import com.syrovio.xeffect.App
import com.garnobex.incall.bean.ContentBean as ContentData
import com.syrovio.xeffect.effect.galtalix.GaltaLixEditorActivity
import com.syrovio.xeffect.effect.video.ui.smallvideo.detail.HeadVideoEditorActivity
import com.syrovio.xeffect.ui.home.MainVideoItem
import com.syrovio.xeffect.ui.result.SyrovioCutoutResultActivity
import com.slightlysweetcam.youtuo.studio.R
import com.chad.library.adapter.base.BaseQuickAdapter
import kotlinx.android.synthetic.main.fragment_cutout.*

class CutoutFragment : BaseFragment() {

    private lateinit var mViewModel: FaceswapListViewModel
    // onSupportVisible checks this flag because mViewModel is lateinit and would throw if it were
    // read before onLazyInitView runs.
    private var isInitialized = false
    private val logger = TagLogger("Cutout")
    // Stays null until loadPage inflates the header, so every lifecycle call on it uses a safe
    // call.
    private var topVideo: MainVideoItem? = null
    // When true, the next page-1 load inflates the header once and then clears the flag, so the
    // header is never added twice.
    private var headPendingAdd = false
    // Holds the last tapped adapter position, which is passed to the editors and later to the
    // result screen.
    private var selectIndex = 0
    // Not read from the arguments here; set by whoever creates the fragment
    var entrance = 0
    // Default module id, sent with every page request and to the editors unless the arguments
    // override it.
    private var moduleId: Int = 126611

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_cutout, container, false)
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        mViewModel = ViewModelProvider(
            this,
            ViewModelProvider.AndroidViewModelFactory(App.instance)
        ).get(
            FaceswapListViewModel::class.java
        )

        // The adapter belongs to the view model, so the click listener and the header view are
        // attached to that same object.
        cutout_rv_content.adapter = mViewModel.listModel
        (cutout_rv_content.itemAnimator as SimpleItemAnimator?)?.supportsChangeAnimations = false

        arguments?.getInt("key_entrance")
        arguments?.getString("key_img")
        // Falls back to the default module id when there are no arguments or no key.
        moduleId = arguments?.getInt("key_moduleid", moduleId) ?: moduleId

        mViewModel.listModel.setOnItemClickListener { adapter, view, position ->
            onItemClick(adapter, view, position)
        }
        val layoutManager = StaggeredGridLayoutManager(
            2,
            StaggeredGridLayoutManager.VERTICAL
        ).apply { gapStrategy = StaggeredGridLayoutManager.GAP_HANDLING_NONE }
        cutout_rv_content.layoutManager = layoutManager
        cutout_rv_content.addOnScrollListener(GridScrollListener(layoutManager))

        mViewModel.errorMessage.observe(this, Observer(::showError))
        mViewModel.loaded.observe(this, Observer(::onLoadFinished))

        cutout_error_layout.setOnClickListener(::onErrorRetry)
        cutout_swipe_refresh_layout.setOnRefreshListener(::onRefresh)
        // The spinner is shown before the first request and is hidden only by onLoadFinished.
        cutout_swipe_refresh_layout.isRefreshing = true
        loadPage(1, false)
        isInitialized = true
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        topVideo?.onResume()
        // Page 1 is reloaded only if a previous error is still set and the network is up, because
        // any finished load or retry clears errorMessage.
        if (isInitialized && mViewModel.errorMessage.value != null && NetworkUtil.isNetworkAvailable(
                context
            )
        ) {
            loadPage(1, false)
        }
    }

    override fun onSupportInvisible() {
        super.onSupportInvisible()
        topVideo?.onPause()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK result for request 1001 opens the result screen, and the image url extra is
        // passed on even if it is null.
        if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
            activity?.let {
                val resultUrl = data?.getStringExtra("key_img_url")
                SyrovioCutoutResultActivity.launch(
                    it,
                    10,
                    resultUrl,
                    moduleId,
                    selectIndex
                )
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        topVideo?.onDestroyed()
        // The reference is dropped so that a recreated view does not use a destroyed video view.
        topVideo = null
        logger.release()
    }

    private fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        activity ?: return
        selectIndex = position
        val item = adapter.data[position]
        // Every adapter item must be ContentData or this cast throws; a null contentInfo leaves
        // mapid at -1 and skips the tracking event.
        val contentInfo = (item as ContentData).contentInfo
        // Entrance 131755 opens the head video editor, and any other value, including the default
        // 0, opens the GaltaLix editor.
        if (entrance == 131755) {

            var mapid = -1
            contentInfo?.let {
                mapid = it.mapid
                Analytics.trackWithMapId("head_list_f000", mapid)
            }

            HeadVideoEditorActivity.launch(context, selectIndex, mapid, moduleId, false)
        } else {
            var mapid = -1
            contentInfo?.let {
                mapid = it.mapid
                Analytics.trackWithMapId("sing_list_f000", mapid)
            }

            GaltaLixEditorActivity.launch(context, selectIndex, mapid, moduleId, false)
        }
    }

    private fun showError(errorMessage: String?) {
        // A null message leaves the error layout as it is, so only a real error makes it visible.
        errorMessage?.let {
            cutout_error_layout?.visibility = View.VISIBLE
        }
    }

    private fun onLoadFinished(done: Boolean?) {
        // This runs for every loaded emission whatever its value, and it also clears any error
        // that is still set.
        cutout_swipe_refresh_layout.isRefreshing = false
        mViewModel.errorMessage.value = null
        cutout_error_layout?.visibility = View.GONE
    }

    private fun onErrorRetry(view: View) {
        // Clearing the error first stops onSupportVisible from starting a second page-1 load.
        mViewModel.errorMessage.value = null
        cutout_error_layout?.visibility = View.GONE
        loadPage(1, false)
    }

    private fun onRefresh() {
        // Pull-to-refresh is the only caller that passes shouldRefresh as true.
        loadPage(1, true)
    }

    private fun loadPage(page: Int, shouldRefresh: Boolean) {
        if (page == 1 && headPendingAdd) {
            val pageList = mViewModel.listModel

            val headerView =
                layoutInflater.inflate(R.layout.cutout_head_view, cutout_rv_content, false)
            topVideo = headerView.findViewById(R.id.cutout_top_video_view)
            val tvTip = headerView.findViewById<TextView>(R.id.cutout_top_tip)
            tvTip.visibility = View.GONE
            topVideo?.visibility = View.GONE
            pageList.addHeaderView(headerView)
            headPendingAdd = false
        }
        if (entrance == 131755) {
            // The flag is set before each request but never reset to false here.
            mViewModel.listModel.headVideoEntrance = true
        }
        mViewModel.requestPage(page, moduleId, shouldRefresh)
    }
}
