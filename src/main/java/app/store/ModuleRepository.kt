/*
 * Singleton that starts a new thread for each loadPage call. The thread fetches the page through
 * BaseLoader.get, parses it with PageDataBean.fromJson and posts exactly one callback. An
 * IOException is wrapped in NetworkException; any other exception reaches onFailure unchanged.
 */
package app.store

import android.os.Handler
import android.os.Looper
import app.net.error.NetworkException
import com.syrovio.xeffect.api.store.enity.PageDataBean
import core.mvp.source.BaseLoader
import java.io.IOException
import kotlin.concurrent.thread

/**
 * Callback client of the content server: loads one module page on a background thread and answers
 * on the main thread.
 */
class ModuleRepository private constructor() {

    interface ModuleCallback {
        fun onSuccess(data: PageDataBean)
        fun onFailure(e: Exception)
    }

    /**
     * Bound to the main looper, so both callbacks run on the UI thread whatever thread called
     * loadPage.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    fun loadPage(moduleId: Int, page: Int, callback: ModuleCallback) {
        // There is no queue and no cancel: overlapping calls race, and their callbacks arrive in
        // completion order, not call order.
        thread {
            try {
                val data = PageDataBean.fromJson(BaseLoader.get(moduleId, page))
                mainHandler.post { callback.onSuccess(data) }
            } catch (e: IOException) {
                // No connection, a broken transfer or a non-2xx status.
                mainHandler.post { callback.onFailure(NetworkException(e)) }
            } catch (e: Exception) {
                // A body that does not parse.
                mainHandler.post { callback.onFailure(e) }
            }
        }
    }

    companion object {
        private val instance = ModuleRepository()

        fun getInstance(): ModuleRepository = instance
    }
}
