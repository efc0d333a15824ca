/*
 * Per-instance throttle: isFastClick is true within intervalMs of the last accepted click, and
 * only accepted clicks restart the window.
 */
package com.cool.base.util

import android.os.SystemClock

class ClickThrottle(private val intervalMs: Long) {
    private var lastClick: Long? = null

    fun isFastClick(): Boolean {
        val now = SystemClock.elapsedRealtime()
        val last = lastClick
        if (last != null && now - last < intervalMs) {
            return true
        }
        lastClick = now
        return false
    }
}
