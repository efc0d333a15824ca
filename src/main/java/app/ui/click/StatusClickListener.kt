package app.ui.click

import android.view.View
import app.ui.loadmore.LoadState

/**
 * 用于加载更多状态
 */
class StatusClickListener(
    @JvmField val adapter: LoadMoreModule,
) : View.OnClickListener {

    /**
     * Only the Fail and Complete states start another load, so taps while loading or in any other
     * state do nothing.
     */
    override fun onClick(v: View?) {
        val adapter = adapter
        val state = adapter.loadState
        when {
            state == LoadState.Fail -> adapter.loadMore()
            state == LoadState.Complete -> adapter.loadMore()
        }
    }
}
