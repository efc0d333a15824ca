/*
 * One main-looper Handler shared by all callers; remove cancels only pending posts of that same
 * Runnable instance.
 */
package com.garnobex.incall

import android.os.Handler
import android.os.Looper

/**
 * Posts tasks to the main thread.
 */
object HandlerUtils {

    private val handler = Handler(Looper.getMainLooper())

    @JvmStatic
    fun postDelayed(r: Runnable, delayMs: Long) {
        handler.postDelayed(r, delayMs)
    }

    @JvmStatic
    fun remove(r: Runnable) {
        handler.removeCallbacks(r)
    }
}
