/*
 * Wraps shared date formatters from Patterns to parse server times and to format days, short dates
 * and hours, and turns an image file path into a display title.
 */
package com.dalviNix.app.extensions

import java.util.Date
import java.util.TimeZone

fun serverTime(time: String): Date? = Patterns.forecast.parse(time)

fun Date.fcDayOfWeek(): String = Patterns.dayOfWeek.format(this)

fun Date.fcShortDate(): String = Patterns.shortDate.format(this)

fun Date.fcHour(): String = Patterns.hour.format(this)

fun imageTitle(path: String): String {
    println(path)
    val start: Int
    val end: Int
    var i = path.length - 1

    while (i >= 0) {
        if (path[i] == '/')
            break
        i--
    }
    start = i + 1

    i = path.length - 1
    while (i >= 0) {
        if(path[i] == '.')
            break
        i--
    }
    end = i

    // Example: "dir/abc.png" gives start 4 and end 7, so the name is "abc"; with no dot, end is -1
    // and the result is empty.
    if (end <= start) return ""

    Patterns.filePathOut.timeZone = TimeZone.getDefault()

    var date = path.substring(start, end)
    println(date)

    // Example: "aZbZc" splits into three parts, leaving "bZ"; with fewer than three parts the name
    // stays whole.
    date = date.split("Z")
            .let {
                when(it.size >= 3) {
                    true -> it[1] + "Z"
                    false -> date
                }
            }

    val timestamp = Patterns.filePath.parse(date)
    val title = Patterns.filePathOut.format(timestamp)

    println(title)

    return title
}

@JvmName("imageTitleOf")
fun String.imageTitle(): String = imageTitle(this)
