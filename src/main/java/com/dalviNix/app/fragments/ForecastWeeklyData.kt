/*
 * Turns one raw forecast map into display-ready text fields, all read once at construction. A
 * missing or wrongly typed entry leaves its field null. The three precipitation amounts are the
 * exception: they fall back to "0.0''".
 */
package com.dalviNix.app.fragments

import com.dalviNix.app.extensions.append
import com.dalviNix.app.extensions.serverTime
import java.util.Date

class ForecastWeeklyData(raw: Map<String, Any>) {

    val imageSrc = raw["icon"] as? String
    val weather = raw["weather"] as? String
    val humidity = raw.formatedDigitStr("humidity")?.append("%")
    val pop = raw.formatedDigitStr("pop")?.append("%")
    val maxTempF = raw.formatedDigitStr("maxTempF")?.append("°")
    val minTempF = raw.formatedDigitStr("minTempF")?.append("°")
    val precipIN = raw.formatedDigitFloatStr("precipIN")?.append("''") ?: "0.0''"
    val iceaccumIN = raw.formatedDigitFloatStr("iceaccumIN")?.append("''") ?: "0.0''"
    val snowIN = raw.formatedDigitFloatStr("snowIN")?.append("''") ?: "0.0''"
    val windSpeedMPH = raw.formatedDigitStr("windSpeedMPH")
    val windDir = raw["windDir"] as? String
    /**
     * date stays null when validTime is absent or not a string; otherwise serverTime converts it.
     */
    val date: Date? = (raw["validTime"] as? String)?.let {
        serverTime(it)
    }

}
