/*
 * Stand-in for TrueTime (com.instacart.library.truetime, not served here): the time corrected by the offset
 * that TrueTimeRx measured from an SNTP server. Before any successful measurement now() throws
 * IllegalStateException, and callers fall back to the system clock.
 */
package com.instacart.library.truetime

import java.util.Date

object TrueTime {
    @Volatile
    private var offsetMillis: Long? = null

    @JvmStatic
    fun now(): Date {
        val offset = offsetMillis ?: throw IllegalStateException("TrueTime has not been initialized")
        return Date(System.currentTimeMillis() + offset)
    }

    internal fun setOffset(offset: Long) {
        offsetMillis = offset
    }
}
