/*
 * Logs the fixed message release at debug level under the tag given at construction.
 */
package app.log

import android.util.Log

/**
 * Debug log under one tag.
 */
class TagLogger(private val tag: String) {

    fun release() {
        Log.d(tag, "release")
    }
}
