// Stand-in for the Kotlin Android Extensions synthetic views of fragment_effect (absent in Kotlin 2): only the views used.
package kotlinx.android.synthetic.main.fragment_effect

import android.view.View
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.slightlysweetcam.youtuo.studio.R

/**
 * Throws when the fragment has no view, where the plugin's cached lookup gives null.
 */
val Fragment.container: View get() = requireView().findViewById(R.id.container)
val Fragment.main_rv_content: RecyclerView get() = requireView().findViewById(R.id.main_rv_content)
val Fragment.label_ad_container: FrameLayout get() = requireView().findViewById(R.id.label_ad_container)
val Fragment.new_user_entry: View get() = requireView().findViewById(R.id.new_user_entry)
