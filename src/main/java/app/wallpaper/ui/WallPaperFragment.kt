/*
 * Shows a module's child modules as swipeable pages with a tab strip above them. loadModules asks
 * ModuleRepository for page 1 of a fixed module id. On success it rebuilds the shared titles and
 * fragments lists, gives the ViewPager a new adapter, and shows the MagicIndicator tabs only when
 * there are two or more titles. On failure the error layout appears, and tapping it, or the
 * fragment becoming visible again with the network up, runs the load again. The inner
 * WallPaperTitleAdapter reads titles live, so it has to be notified after each rebuild.
 */
package app.wallpaper.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import app.core.main.tracking.Analytics
import app.store.ModuleRepository
import base.fragment.BaseFragment
import com.common.lib.util.LogUtil
import base.util.NetworkUtil
import com.syrovio.xeffect.R as XeffectR
import com.syrovio.xeffect.api.store.enity.PageDataBean
import com.syrovio.xeffect.ui.wallpaper.adapter.WallPaperFragmentPagerAdapter
import com.syrovio.xeffect.ui.wallpaper.widget.ClipPagerTitleView
import com.syrovio.xeffect.ui.widgets.RotateView
import com.slightlysweetcam.youtuo.studio.R
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView

/**
 * A child fragment that hosts some fragments
 */
class WallPaperFragment : BaseFragment() {

    //页面是否加载完毕
    private var loaded: Boolean = false
    //页面是否加载失败
    private var loadFailed: Boolean = false

    /**
     * Index reapplied as the pager's current item at the end of each successful load, and the page
     * that onActivityResult forwards to; it stays 0 unless something else sets it.
     */
    var currentPage = 0
    /**
     * Tab entries as (module id, name) pairs, in the same order as fragments when child modules
     * are used; null until the first successful load and again after onDestroyView.
     */
    private var titles: ArrayList<Pair<Int, String>>? = null
    private var fragments: ArrayList<Fragment>? = null
    private var pagerAdapter: WallPaperFragmentPagerAdapter? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                               savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_faceswap_video_main, container, false)
    }

    /**
     * Loading begins once the view exists. The loaded flag is set afterwards so the retry in
     * onSupportVisible() only runs after the first attempt.
     */
    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        view?.findViewById<RelativeLayout>(XeffectR.id.wallpaper_error_layout)
                ?.setOnClickListener { onRetryClick(it) }
        // The page-change listener is registered once, before any adapter exists; later loads
        // replace only the adapter, so the listener stays attached.
        view?.findViewById<ViewPager>(XeffectR.id.view_pager)!!.addOnPageChangeListener(
                WallPaperPageChangeListener(this))
        loadModules()
        loaded = true
        Analytics.track("face_video")
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        //如果之前没有加载成功就重新加载
        if (loaded && loadFailed && NetworkUtil.isNetworkAvailable(context)) {
            loadModules()
        }
    }

    private fun loadModules() {
        // The spinner is shown for every attempt and hidden only in onSuccess.
        view?.findViewById<RotateView>(XeffectR.id.wp_main_loading_view)!!.visibility = View.VISIBLE
        // The same id keys the lookup in data.dataMap below and becomes the single page's module
        // id in the fallback case.
        val moduleId = 131839
        ModuleRepository.getInstance().loadPage(moduleId, 1,
                object : ModuleRepository.ModuleCallback {

                    override fun onSuccess(data: PageDataBean) {
                        // The view may be gone by the time the answer arrives.
                        if (view == null) return
                        loadFailed = false
                        view?.findViewById<RotateView>(XeffectR.id.wp_main_loading_view)!!.visibility = View.GONE
                        view?.findViewById<RelativeLayout>(XeffectR.id.wallpaper_error_layout)?.visibility = View.GONE
                        // Local flag for this response only; it shadows the field of the same
                        // name, which is not touched here.
                        var loaded = false
                        val moduledata = data.dataMap[moduleId]
                        val childmodules = moduledata?.childmodules
                        // First choice is one tab and one page per named child module, e.g.
                        // children A, B (name null) and C give titles [A, C] and two pages, so the
                        // tab strip is shown.
                        if (childmodules?.isNotEmpty() == true) {
                            // Existing lists are cleared and refilled instead of being replaced.
                            titles = titles ?: ArrayList()
                            titles?.clear()
                            fragments = fragments ?: ArrayList()
                            fragments?.clear()
                            for (childmodule in childmodules) {
                                if (childmodule.moduleName != null) {
                                    titles?.add(Pair(childmodule.moduleId, childmodule.moduleName))
                                    val wallPaperPageFragment = createWallPaperPageFragment(childmodule.moduleId)
                                    fragments?.add(wallPaperPageFragment)
                                }
                            }
                            titleAdapter.notifyDataSetChanged()
                            pagerAdapter?.notifyDataSetChanged()
                            loaded = true
                        }

                        // Fallback when there are no child modules: if the module itself has
                        // contents, it becomes one page with no titles, so the tab strip is
                        // hidden.
                        if (!loaded) {
                            val contents = data.dataMap[moduleId]?.contents
                            if (contents?.isNotEmpty() == true) {
                                if (fragments == null) {
                                    fragments = ArrayList()
                                }
                                fragments?.clear()
                                titles?.clear()
                                val wallPaperPageFragment = createWallPaperPageFragment(moduleId)
                                fragments?.add(wallPaperPageFragment)
                                titleAdapter.notifyDataSetChanged()
                                pagerAdapter?.notifyDataSetChanged()
                                loaded = true
                            }
                            if (!loaded) {
                                // Neither shape had data, so only a log entry is written; the
                                // spinner and error layout are already hidden and the pager keeps
                                // its old adapter.
                                LogUtil.error("FaceSwap_VideoMainFragment", "无法获取数据")
                                return
                            }
                        }
                        if (fragments != null) {
                            val pager = view?.findViewById<ViewPager>(XeffectR.id.view_pager)
                            // A new adapter is built on every successful load, on top of the
                            // notify calls above; childFragmentManager makes the pages children of
                            // this fragment.
                            pagerAdapter = WallPaperFragmentPagerAdapter(
                                    childFragmentManager, fragments)
                            pager!!.adapter = pagerAdapter
                        }
                        // This reads as (titles?.size ?: 0) > 1, so null titles count as 0 and a
                        // single title also hides the strip.
                        if (titles?.size ?: 0 > 1) {
                            view?.findViewById<View>(XeffectR.id.magic_indicator)!!.visibility = View.VISIBLE
                            val magicIndicator = view?.findViewById<MagicIndicator>(XeffectR.id.magic_indicator)
                            // A new navigator is built on each load but always uses the shared
                            // titleAdapter; ViewPagerHelper.bind then forwards the pager's
                            // scrolling and selection to the indicator, so the highlighted title
                            // follows swipes.
                            val commonNavigator = CommonNavigator(context)
                            commonNavigator.isSkimOver = true
                            commonNavigator.adapter = titleAdapter
                            magicIndicator!!.navigator = commonNavigator
                            ViewPagerHelper.bind(
                                    view?.findViewById<MagicIndicator>(XeffectR.id.magic_indicator),
                                    view?.findViewById<ViewPager>(XeffectR.id.view_pager)
                            )
                        } else {
                            view?.findViewById<View>(XeffectR.id.magic_indicator)!!.visibility = View.GONE
                        }
                        // ViewPager clamps the index to the adapter's range, e.g. currentPage 2
                        // with the single-page fallback shows page 0.
                        view?.findViewById<ViewPager>(XeffectR.id.view_pager)!!.currentItem = currentPage
                    }

                    // Each page gets its module id under key_module_id in its arguments, which
                    // Android keeps when the fragment is recreated.
                    private fun createWallPaperPageFragment(moduleId: Int): WallPaperPageFragment {
                        val fragment = WallPaperPageFragment()
                        val args = Bundle()
                        args.putInt("key_module_id", moduleId)
                        fragment.arguments = args
                        return fragment
                    }

                    override fun onFailure(e: Exception) {
                        // Marks the load as failed so onSupportVisible() retries once the network returns.
                        loadFailed = true
                        view?.findViewById<RelativeLayout>(XeffectR.id.wallpaper_error_layout)?.visibility = View.VISIBLE

                    }

                }
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only the page at currentPage gets the result; getOrNull gives nothing when the list is
        // null or the index is out of range.
        fragments?.getOrNull(currentPage)?.onActivityResult(requestCode, resultCode, data)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // With the lists dropped, titleAdapter reports a count of 0 until the next successful load
        // builds new ones.
        titles = null
        fragments = null
    }

    /**
     * One adapter serves every navigator built in onSuccess; it is declared after its uses, but it
     * is set during construction, before any callback can run.
     */
    private val titleAdapter = WallPaperTitleAdapter()

    /**
     * Unlike onSupportVisible, this retries without checking the network or loadFailed.
     */
    private fun onRetryClick(view: View) {
        //隐藏ErrorLayout
        this.view?.findViewById<RelativeLayout>(XeffectR.id.wallpaper_error_layout)?.visibility = View.GONE
        loadModules()
    }

    inner class WallPaperTitleAdapter : CommonNavigatorAdapter() {

        override fun getCount(): Int {
            return titles?.size ?: 0
        }

        /**
         * Returning null draws no indicator line, so the selected tab shows only through the title
         * colors.
         */
        override fun getIndicator(context: Context): IPagerIndicator? {
            return null
        }

        override fun getTitleView(context: Context, index: Int): IPagerTitleView {
            val pagerTitleView = ClipPagerTitleView(context)
            pagerTitleView.setTextSize(context.resources.getDimension(R.dimen.wallpaper_title_size))
            pagerTitleView.setTextColor(context.resources.getColor(R.color.indicator_item_text_normal))
            pagerTitleView.setTextSelectedColor(context.resources.getColor(R.color.indicator_item_text_selected))
            pagerTitleView.setClipColor(context.resources.getColor(R.color.indicator_item_text_selected))
            // Falls back to an empty title when titles has been cleared to null.
            pagerTitleView.setText(titles?.get(index)?.second ?: "")
            pagerTitleView.setOnClickListener { onTitleClick(index) }
            return pagerTitleView
        }

        private fun onTitleClick(index: Int) {
            val viewPager = view?.findViewById<ViewPager>(XeffectR.id.view_pager)
            viewPager?.currentItem = index
        }
    }
}
