/*
 * Turns a year-month-day string into a resource-provided month name, an ordinal day and the year.
 */
package com.dalviNix.app.helpers

import android.content.Context

import com.dalviNix.app.R

object DateUtil {
    fun getFormattedDate(context: Context, date: String): String {
        val monthsArray = context.resources.getStringArray(R.array.months_array)
        val dateList = date.split("-")
        // A month outside 1 to 12 yields placeholder text; a non-numeric part or fewer than three
        // parts throws instead.
        val monthName = if (dateList[1].toInt() in 1..12) monthsArray[dateList[1].toInt() - 1] else "No such month"
        val day = dateList[2].toInt()
        // The raw day text is kept, so "2021-03-02" gives "02nd,", and 11 to 13 always take "th".
        val dayWithSuffix = dateList[2] + (if (day in 11..13) "th" else when (day % 10) { 1 -> "st"; 2 -> "nd"; 3 -> "rd"; else -> "th" }) + ","
        return "$monthName $dayWithSuffix ${dateList[0]}"
    }
}
