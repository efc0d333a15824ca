/*
 * Scroll listener bound to one StaggeredGridLayoutManager that acts only on SCROLL_STATE_IDLE, so
 * span reassignment and the relayout it requests run once per stop, not on every frame.
 */
package app.galtalix

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

/**
 * Re-spreads the staggered grid's spans once scrolling stops, so gaps left by uneven items close.
 */
class GridScrollListener(private val lm: StaggeredGridLayoutManager) : RecyclerView.OnScrollListener() {

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            lm.invalidateSpanAssignments()
        }
    }
}
