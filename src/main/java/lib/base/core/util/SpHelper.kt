/*
 * Single helper over the private "app_prefs" preferences file, rebuilt whenever getInstance sees a
 * different application context. The writers take a commit flag that chooses between a synchronous
 * commit and an asynchronous apply.
 */
package lib.base.core.util

import android.content.Context
import android.content.SharedPreferences

class SpHelper private constructor(private val context: Context) {
    @JvmField
    val preferences: SharedPreferences = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)

    fun putBoolean(key: String, value: Boolean, commit: Boolean) {
        val editor = preferences.edit().putBoolean(key, value)
        // commit writes to disk before it returns; apply updates memory at once and writes in the
        // background.
        if (commit) editor.commit() else editor.apply()
    }

    fun putInt(key: String, value: Int, commit: Boolean) {
        val editor = preferences.edit().putInt(key, value)
        if (commit) editor.commit() else editor.apply()
    }

    fun getString(key: String, def: String?): String? = preferences.getString(key, def)

    companion object {
        private var instance: SpHelper? = null

        /**
         * One helper per application context; a new application context gets a new helper.
         */
        @JvmStatic
        fun getInstance(context: Context): SpHelper {
            val appContext = context.applicationContext
            return instance?.takeIf { it.context === appContext } ?: SpHelper(appContext).also { instance = it }
        }
    }
}
