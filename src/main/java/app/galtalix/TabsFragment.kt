/*
 * Hosts two CutoutFragment tabs under a custom tab bar, and each tab sets a different entrance
 * value on its fragment. tabItems and tabViews are filled in the same order, so one index picks
 * both a tab view and its fragment. All fragments are loaded together at startup with
 * selectedIndex shown, and clicks then swap visibility with showHideFragment.
 */
package app.galtalix

import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import app.core.main.tracking.Analytics
import app.galtalix.CutoutFragment as TabContentFragment
import base.fragment.BaseFragment
import lib.base.core.util.StatusBarUtils
import com.slightlysweetcam.youtuo.studio.R
import kotlinx.android.synthetic.main.fragment_mulit_tab.*

class TabsFragment : BaseFragment() {
    private var selectedIndex = 0

    // This is lazy, so the fragments are created once on first access and the same instances are
    // used for loading and switching; a null context gives an empty title.
    private val tabItems: ArrayList<FragmentArgs> by lazy {
        val jsonString = arguments?.get("key_args")?.toString() ?: ""
        jsonString.toIntOrNull()
        arrayListOf(
                FragmentArgs(
                        context?.getString(R.string.effect_sing_pic) ?: "",
                        TabContentFragment().apply { arguments = Bundle() }.apply {
                            // The entrance is set on the fragment object itself, not in its
                            // Bundle, and CutoutFragment reads it when an item is tapped.
                            this.entrance = 131843
                        }),
                FragmentArgs(
                        context?.getString(R.string.tab_cutout) ?: "",
                        TabContentFragment().apply { arguments = Bundle() }.apply {
                            // Value 131755 sends this tab's taps to the head video editor in
                            // CutoutFragment.
                            this.entrance = 131755
                        })
        )
    }

    // Kept in step with tabItems by index, and filled in onLazyInitView.
    private val tabViews: ArrayList<View> = arrayListOf()

    private data class FragmentArgs(val titleName: String, val fragment: BaseFragment)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_mulit_tab, container, false)
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        StatusBarUtils.applyStatusBarPadding(requireContext(), fl_status_bar_space)

        val inflater = LayoutInflater.from(getContext())
        for ((index, tab) in tabItems.withIndex()) {
            val tabView = inflater.inflate(R.layout.item_mulit_tab, container, false)
            tabView.findViewById<TextView>(R.id.tv_multi_tab_text).text = tab.titleName
            tabView.setOnClickListener {
                onTabClick(index, it)
            }
            tabViews.add(tabView)
            // A zero width with weight 1 makes every tab share the bar's width equally.
            ll_tab_container.addView(tabView, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT).apply { weight = 1f })
        }
        updateTabStyles()
        val fragments = tabItems.map(FragmentArgs::fragment).toTypedArray()
        // The fragment at selectedIndex, which starts at 0, is shown first and the others start
        // hidden.
        loadMultipleRootFragment(R.id.fl_function_container, selectedIndex, *fragments)
        Analytics.track("sing")
    }

    private fun updateTabStyles() {
        // The selected tab gets a visible underline and bold selected text, and every other tab is
        // reset to no line and normal text.
        tabViews.forEachIndexed { index, view ->
            if (selectedIndex == index) {
                view.findViewById<View>(R.id.v_multi_tab_line).visibility = View.VISIBLE
                view.findViewById<TextView>(R.id.tv_multi_tab_text).apply {
                    isSelected = true
                    typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                }
            } else {
                view.findViewById<View>(R.id.v_multi_tab_line).visibility = View.GONE
                view.findViewById<TextView>(R.id.tv_multi_tab_text).apply {
                    isSelected = false
                    typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
                }
            }
        }
    }

    private fun onTabClick(index: Int, view: View) {
        val lastSelectedIndex = selectedIndex
        // Tapping the tab that is already selected does nothing, and getOrNull skips the switch if
        // an index has no entry.
        if (lastSelectedIndex != index) {
            selectedIndex = index
            updateTabStyles()
            val nextFragment = tabItems.getOrNull(selectedIndex)?.fragment
            nextFragment?.let {
                val previousFragment = tabItems.getOrNull(lastSelectedIndex)?.fragment
                showHideFragment(nextFragment, previousFragment)
            }
        }
    }
}
