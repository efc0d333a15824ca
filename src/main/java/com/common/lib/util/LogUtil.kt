/*
 * Static wrappers over android.util.Log at info, debug and error level; every call logs whatever
 * the value of isDebug.
 */
package com.common.lib.util

import android.util.Log

object LogUtil {
    @JvmField
    var isDebug = false

    @JvmStatic
    fun log(tag: String, msg: String) {
        Log.i(tag, msg)
    }

    @JvmStatic
    fun d(tag: String, msg: String) {
        Log.d(tag, msg)
    }

    @JvmStatic
    @JvmOverloads
    fun error(tag: String, msg: String, t: Throwable? = null) {
        Log.e(tag, msg, t)
    }
}
