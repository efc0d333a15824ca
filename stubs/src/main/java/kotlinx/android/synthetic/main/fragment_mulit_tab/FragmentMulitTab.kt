// Stand-in for the Kotlin Android Extensions synthetic views of fragment_mulit_tab (absent in Kotlin 2): only the views used.
package kotlinx.android.synthetic.main.fragment_mulit_tab

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import com.slightlysweetcam.youtuo.studio.R

/**
 * Throws without a fragment view, where the plugin's lookup gives null.
 */
val Fragment.fl_status_bar_space: View get() = requireView().findViewById(R.id.fl_status_bar_space)
val Fragment.container: ViewGroup get() = requireView().findViewById(R.id.container)
val Fragment.ll_tab_container: LinearLayout get() = requireView().findViewById(R.id.ll_tab_container)
