/*
 * Holds the header flag and location fields shared by alert models, and turns server timestamp
 * text into display text. parseDateFromString splits a string that may hold a range, reads each
 * part in a zero-offset zone, re-formats it in the timezone of the user's current position, and
 * joins the parts back together.
 */
package com.dalviNix.app.models.alerts

import com.google.gson.annotations.SerializedName
import com.dalviNix.app.models.UserModel
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

open class BaseAlertModel(
    var isHeader : Boolean = false,
    @SerializedName("state") val state: String = "",
    @SerializedName("city") val city: String = "") {


    /**
     * Returns an empty string for null or empty input; otherwise each part separated by " - " is
     * formatted on its own, so "A - B" comes back as two formatted parts with the same separator.
     */
    fun parseDateFromString(date: String?, withoutTime: Boolean): String {

        if (date.isNullOrEmpty()) {
            return ""
        } else {

            val dateParts = date.split(" - ")

            val datesToReturn = dateParts.map {

                // Incoming dates are read in a zero-offset zone and shown in the user's current zone
                val inputFormatter = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                inputFormatter.timeZone = TimeZone.getTimeZone(
                    TimeZone.getAvailableIDs(0).first()
                )
                // If parsing fails, the exception is printed and this current time is formatted
                // instead.
                var dateParsed = Date()
                try {

                    dateParsed = (inputFormatter.parse(it))!!

                } catch (e: Exception) {
                    System.out.print(e)
                }

                // withoutTime keeps only month and day; otherwise a 12-hour time with an AM/PM
                // marker is added, in the US locale.
                val outputFormatter: SimpleDateFormat = if (!withoutTime) SimpleDateFormat(
                    "MM/dd h:mm a",
                    Locale.US
                ) else SimpleDateFormat("MM/dd", Locale.US)
                outputFormatter.timeZone =
                    TimeZone.getTimeZone(UserModel.getInstance().currentPosition?.timezone)

                outputFormatter.format(dateParsed)
            }

            return datesToReturn.joinToString(" - ")

        }

    }

}
