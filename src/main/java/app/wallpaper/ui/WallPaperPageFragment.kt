/*
 * Inflates a two-column grid, hands it the adapter held by a WallPaperViewModel and asks that
 * model for page 1 of the module named in the fragment's arguments.
 */
package app.wallpaper.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.slightlysweetcam.youtuo.studio.R
import com.syrovio.xeffect.App

/**
 * One page of the face-swap video tab: lists the contents of the module given in "key_module_id".
 */
class WallPaperPageFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_wallpaper_page, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // requireArguments throws when no arguments were set; getInt gives 0 when the key is
        // missing.
        val moduleId = requireArguments().getInt("key_module_id")
        // Scoped to this fragment, so each page keeps its own model and adapter across
        // configuration changes. Page 1 is still requested again whenever the view is rebuilt.
        val vm = ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory(App.instance))
                .get(WallPaperViewModel::class.java)
        val recyclerView = view.findViewById<RecyclerView>(R.id.wallpaper_page_rv)
        recyclerView.layoutManager = GridLayoutManager(context, 2)
        recyclerView.adapter = vm.listModel
        vm.requestPage(1, moduleId, false)
    }
}
