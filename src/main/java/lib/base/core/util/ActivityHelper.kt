/*
 * Activity setup hooks whose bodies are empty, so calling them changes nothing.
 */
package lib.base.core.util

import android.app.Activity

object ActivityHelper {
    fun prepare(activity: Activity) {
    }

    fun setup(activity: Activity) {
    }
}
