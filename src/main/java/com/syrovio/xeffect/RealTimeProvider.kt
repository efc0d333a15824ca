/*
 * Returns the wall-clock time in milliseconds; despite the nullable type, it never yields null.
 */
package com.syrovio.xeffect

class RealTimeProvider {
    fun get(): Long? = System.currentTimeMillis()
}
