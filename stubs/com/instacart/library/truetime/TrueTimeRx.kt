/*
 * Stand-in for TrueTime's Rx API (com.instacart.library.truetime, not served here): initializeRx asks the
 * given host for the time over SNTP (commons-net NTPUDPClient, 2 s timeout), keeps the clock offset for
 * TrueTime.now() and emits the corrected time; an unreachable host ends the Observable with the error.
 */
package com.instacart.library.truetime

import io.reactivex.Observable
import org.apache.commons.net.ntp.NTPUDPClient
import java.io.IOException
import java.net.InetAddress
import java.time.Duration
import java.util.Date

class TrueTimeRx private constructor() {

    fun initializeRx(ntpHost: String): Observable<Date> = Observable.fromCallable {
        val client = NTPUDPClient()
        client.setDefaultTimeout(Duration.ofMillis(TIMEOUT_MS))
        try {
            val info = client.getTime(InetAddress.getByName(ntpHost))
            info.computeDetails()
            TrueTime.setOffset(info.offset ?: throw IOException("No clock offset from $ntpHost"))
            TrueTime.now()
        } finally {
            client.close()
        }
    }

    companion object {
        private const val TIMEOUT_MS = 2000L

        @JvmStatic
        fun build(): TrueTimeRx = TrueTimeRx()
    }
}
