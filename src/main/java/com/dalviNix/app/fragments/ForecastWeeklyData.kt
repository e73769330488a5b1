package com.dalviNix.app.fragments

import com.dalviNix.app.extensions.append
import com.dalviNix.app.extensions.serverTime
import java.util.Date

/**
 * Fields read with `as?` are null when their key is missing or holds another type.
 */
class ForecastWeeklyData(raw: Map<String, Any>) {

    val imageSrc = raw["icon"] as? String
    val weather = raw["weather"] as? String
    val humidity = formatedDigitStr(raw, "humidity")?.append("%")
    val pop = formatedDigitStr(raw, "pop")?.append("%")
    val maxTempF = formatedDigitStr(raw, "maxTempF")?.append("°")
    val minTempF = formatedDigitStr(raw, "minTempF")?.append("°")
    /**
     * These three amounts fall back to 0.0'' instead of null, so they always show a value.
     */
    val precipIN = formatedDigitFloatStr(raw, "precipIN")?.append("''") ?: "0.0''"
    val iceaccumIN = formatedDigitFloatStr(raw, "iceaccumIN")?.append("''") ?: "0.0''"
    val snowIN = formatedDigitFloatStr(raw, "snowIN")?.append("''") ?: "0.0''"
    val windSpeedMPH = formatedDigitStr(raw, "windSpeedMPH")
    val windDir = raw["windDir"] as? String
    /**
     * Null when validTime is absent or not a String.
     */
    val date: Date? = (raw["validTime"] as? String)?.let {
        serverTime(it)
    }

}
