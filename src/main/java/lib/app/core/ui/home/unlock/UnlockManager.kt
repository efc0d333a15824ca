/*
 * Eager singleton; spUtils is a getter, so each read asks SpHelper for the helper tied to the
 * current application context.
 */
package lib.app.core.ui.home.unlock

import com.syrovio.xeffect.App
import lib.base.core.util.SpHelper

/**
 * Holds the feature unlock counters key_unlock_now_<name>.
 */
class UnlockManager private constructor() {
    val spUtils: SpHelper get() = SpHelper.getInstance(App.getContext())

    companion object {
        private val instance = UnlockManager()

        @JvmStatic
        fun getInstance(): UnlockManager = instance
    }
}
