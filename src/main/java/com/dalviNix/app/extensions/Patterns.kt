package com.dalviNix.app.extensions

import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

/**
 * Date formats shared by the calendar extensions.
 */
object Patterns {
    /** validTime of the forecast service, e.g. 2026-12-17T10:00:00-05:00. */
    val forecast = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US)
    val dayOfWeek = SimpleDateFormat("EEEE", Locale.US)
    val shortDate = SimpleDateFormat("MMM d", Locale.US)
    val hour = SimpleDateFormat("h a", Locale.US)
    /** Radar frame file names: the frame time in UTC with ':' written as '_'. */
    val filePath = SimpleDateFormat("yyyy-MM-dd'T'HH_mm_ss'Z'", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }
    val filePathOut = SimpleDateFormat("MMM d, h:mm a", Locale.US)
}
