/*
 * Click handler for the load-more footer: a tap restarts loading only when the status is Fail or
 * Complete, and in every other status it does nothing.
 */
package app.ui.click

import android.view.View
import com.chad.library.adapter.base.loadmore.LoadMoreStatus

/**
 * 用于加载更多状态
 */
class StatusClickListener(
    @JvmField val adapter: com.chad.library.adapter.base.module.BaseLoadMoreModule,
) : View.OnClickListener {

    override fun onClick(v: View?) {
        val state = adapter.loadMoreStatus
        when {
            state == LoadMoreStatus.Fail -> adapter.loadMoreToLoading()
            state == LoadMoreStatus.Complete -> adapter.loadMoreToLoading()
        }
    }
}
