/*
 * Hosts a row of equal-width tabs, each showing one child fragment in a shared container; the
 * selected tab is underlined and bold. The tab list depends on the integer read from the key_args
 * argument: entrance 0 yields two tabs, and any other or missing value yields none. onLazyInitView
 * must set initialTab before it touches tabs, because the lazy list is built once from the value
 * initialTab holds at that moment. Tab clicks update selectedIndex, restyle every tab view and
 * swap the visible fragment.
 */
package ui.multitab

import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import base.fragment.BaseFragment
import lib.base.core.util.StatusBarUtils
import app.galtalix.CutoutFragment
import app.wallpaper.ui.WallPaperFragment
import com.slightlysweetcam.youtuo.studio.R
import com.syrovio.xeffect.R as AppR

class MultiTabFragment: BaseFragment() {


    /**
     * Pairs a tab's label with the fragment shown when that tab is selected.
     */
    data class FragmentArgs(val titleName: String, val fragment: BaseFragment)

    /**
     * Stays -1 until the arguments are read; -1 and any value other than 0 give an empty tab list.
     */
    private var initialTab = -1
    private val tabViews = arrayListOf<View>()
    private var selectedIndex = 0
    private val tabs: ArrayList<FragmentArgs> by lazy {
        val context = context
        // only entrance 0 has tabs: face swap video and face swap image
        if (initialTab == 0) {
            arrayListOf(
                FragmentArgs(
                    context?.getString(R.string.effect_swap_face_video) ?: "",
                    WallPaperFragment()
                ),
                FragmentArgs(
                    context?.getString(R.string.effect_swap_face_image) ?: "",
                    CutoutFragment()
                )
            )
        } else {
            arrayListOf()
        }
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_mulit_tab, container, false)
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        // The value is turned to text and then parsed, so an Int 0 or a String "0" both select
        // entrance 0; missing or non-numeric values fall back to -1.
        initialTab = arguments?.get("key_args")?.toString()?.toIntOrNull() ?: -1

        val context = requireContext()

        StatusBarUtils.applyStatusBarPadding(context, view?.findViewById<View>(AppR.id.fl_status_bar_space))

        val inflater = LayoutInflater.from(context)
        tabs.forEachIndexed { index, tab ->
            val tabView = inflater.inflate(R.layout.item_mulit_tab, view?.findViewById<ViewGroup>(AppR.id.container), false)
            tabView.findViewById<TextView>(R.id.tv_multi_tab_text).text = tab.titleName

            tabView.setOnClickListener { onTabClick(index, it) }
            tabViews += tabView

            val linearLayout = requireView().findViewById<LinearLayout>(AppR.id.ll_tab_container)
            // Zero width with weight 1 gives every tab an equal share of the row, so two tabs get
            // half each.
            val itemLP = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT)
            itemLP.weight = 1F
            linearLayout.addView(tabView, itemLP)
        }

        updateTabStyles()
        // All tab fragments are loaded into the container at once, with the one at selectedIndex,
        // initially 0, as the shown one.
        loadMultipleRootFragment(R.id.fl_function_container, selectedIndex, *tabs.map { it.fragment }.toTypedArray())
    }

    private fun onTabClick(index: Int, view: View) {
        // Clicking the tab that is already selected does nothing. Otherwise the new fragment is
        // shown and the previous one hidden, with getOrNull guarding indexes that are out of
        // range.
        if (selectedIndex != index) {
            val preSelectedIndex = selectedIndex
            selectedIndex = index
            updateTabStyles()

            tabs.getOrNull(selectedIndex)?.fragment?.let {
                showHideFragment(it, tabs.getOrNull(preSelectedIndex)?.fragment)
            }
        }
    }

    private fun updateTabStyles() {
        tabViews.forEachIndexed { index, view ->
            val vLine = view.findViewById<View>(R.id.v_multi_tab_line)
            val textView = view.findViewById<TextView>(R.id.tv_multi_tab_text)
            if (selectedIndex == index) {
                vLine.visibility = View.VISIBLE
                textView.isSelected = true
                textView.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
            } else {
                vLine.visibility = View.GONE
                textView.isSelected = false
                textView.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
            }
        }
    }
}
