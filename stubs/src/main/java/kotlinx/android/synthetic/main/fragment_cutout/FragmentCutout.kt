// Stand-in for the Kotlin Android Extensions synthetic views of fragment_cutout (absent in Kotlin 2): only the views used.
package kotlinx.android.synthetic.main.fragment_cutout

import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.slightlysweetcam.youtuo.studio.R

/**
 * Throws when the fragment has no view, where the plugin's cached lookup gives null.
 */
val Fragment.cutout_rv_content: RecyclerView get() = requireView().findViewById(R.id.cutout_rv_content)
val Fragment.cutout_error_layout: View get() = requireView().findViewById(R.id.cutout_error_layout)
val Fragment.cutout_swipe_refresh_layout: SwipeRefreshLayout get() = requireView().findViewById(R.id.cutout_swipe_refresh_layout)
