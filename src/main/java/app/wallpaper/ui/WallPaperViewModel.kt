/*
 * Loads a module's contents page by page into a PageList. requestPage fetches one page through
 * ModuleRepository and appends its contents, and the load-more listener set up in init asks for
 * the page after the last one that succeeded. A request counter drops late answers from superseded
 * requests, and results and errors are published through LiveData.
 */
package app.wallpaper.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.data.effect.PageList
import app.net.error.NetworkException
import app.store.ModuleRepository
import com.syrovio.xeffect.api.store.enity.PageDataBean
import java.util.HashMap

class WallPaperViewModel(app: Application) : AndroidViewModel(app) {

    val errorMessage = MutableLiveData<String>()
    val loaded = MutableLiveData<Boolean>()
    /**
     * Last page that loaded successfully, since it changes only in onSuccess. With page 2, a
     * failed request for page 3 leaves page at 2, so the next load-more asks for page 3 again.
     */
    var page = 1
    var listModel = PageList()
    var moduleId = 131839
    // Counts the requests, so that a late answer to an earlier one is dropped.
    private var lastRequest = 0

    /**
     * Lives in the companion, so every instance shares one map.
     */
    companion object {
        @JvmStatic
        val caches = HashMap<Int, ViewModel>()
    }

    init {
        listModel.loadMoreModule.setOnLoadMoreListener { loadNextPage() }
    }

    private fun loadNextPage() {
        requestPage(page + 1, moduleId, false)
    }

    fun requestPage(nextPage: Int, moduleId: Int, shuffle: Boolean) {
        this.moduleId = moduleId
        val request = ++lastRequest
        // Page 1 starts a fresh list, so earlier contents are cleared before the request goes out.
        if (nextPage == 1) {
            listModel.setList(null)
        }
        ModuleRepository.getInstance().loadPage(moduleId, nextPage,
                object : ModuleRepository.ModuleCallback {
                    override fun onSuccess(data: PageDataBean) {
                        // E.g. with calls numbered 4 and then 5, the answer to 4 arrives while
                        // lastRequest is 5 and is ignored.
                        if (request != lastRequest) return
                        page = nextPage
                        listModel.loadMoreModule.loadMoreComplete()
                        // The entry is looked up by the response's own moduleId, not by the
                        // moduleId argument.
                        val moduledata = data.dataMap[data.moduleId]
                        if (moduledata != null) {
                            val contents = moduledata.contents
                            if (contents != null) {
                                if (shuffle) {
                                    contents.shuffle()
                                }
                                listModel.addData(contents)
                            }
                            //如果当前页数大于等于总页数，则表示已经没有更多的数据了
                            if (moduledata.pageid >= moduledata.pages) {
                                listModel.loadMoreModule.loadMoreEnd()
                            }
                        }
                        // Set even when the response held no module data.
                        loaded.value = true
                    }

                    override fun onFailure(e: Exception) {
                        if (request != lastRequest) return
                        // Every failure marks load-more failed, so its footer offers a retry, and
                        // sets the error; a network failure says so.
                        listModel.loadMoreModule.loadMoreFail()
                        errorMessage.value = if (e is NetworkException) "无网络" else e.toString()
                    }
                })
    }
}
