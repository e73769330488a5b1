/*
 * Holds one forecast period read from JSON, with one read-only property for each reported value:
 * temperatures, dew points, feels-like values, humidity, wind speed, gusts and direction in
 * several units, precipitation, snow, pressure, sky and weather codes. Gson fills each property by
 * matching a JSON key to the property name, unless an annotation supplies the key. Every property
 * has a default, so a key missing from the input leaves an empty string, zero or false.
 */
package com.dalviNix.app.models.forecastModel

import com.google.gson.annotations.SerializedName

data class PeriodsItem(

    val dateTimeISO: String = "",

    @SerializedName("windDirMin80mDEG")
    val windDirMinMDEG: Number = 0,

    @SerializedName("windDirMin80m")
    val windDirMinM: String = "",

    val feelslikeC: Number = 0,

    val windSpeedMaxMPH: Number = 0,

    val windDirDEG: Number = 0,

    val windDir: String = "",

    val windSpeedMaxKTS: Number = 0,

    val minTempF: Number = 0,

    val snowIN: Number = 0,

    val weather: String = "",

    val humidity: Number = 0,

    val maxFeelslikeC: Number = 0,

    @SerializedName("windDir80m")
    val windDirM: String = "",

    val maxFeelslikeF: Number = 0,

    val precipMM: Float = 0f,

    val sky: Number = 0,

    @SerializedName("windGust80mMPH")
    val windGustMMPH: Number = 0,

    @SerializedName("windSpeedMax80mMPH")
    val windSpeedMaxMMPH: Number = 0,

    val weatherPrimary: String = "",

    @SerializedName("windGust80mKPH")
    val windGustMKPH: Number = 0,

    val avgDewpointF: Number = 0,

    @SerializedName("windSpeedMax80mKPH")
    val windSpeedMaxMKPH: Number = 0,

    @SerializedName("windGust80mKTS")
    val windGustMKTS: Number = 0,

    val precipIN: Float = 0f,

    val avgDewpointC: Number = 0,

    @SerializedName("windSpeedMax80mKTS")
    val windSpeedMaxMKTS: Number = 0,

    val windDirMinDEG: Number = 0,

    val windSpeedMaxKPH: Number = 0,

    @SerializedName("windSpeedMin80mKTS")
    val windSpeedMinMKTS: Number = 0,

    val feelslikeF: Number = 0,

    val validTime: String = "",

    @SerializedName("windSpeedMin80mMPH")
    val windSpeedMinMMPH: Number = 0,

    val avgTempC: Number = 0,

    @SerializedName("windSpeedMin80mKPH")
    val windSpeedMinMKPH: Number = 0,

    val weatherPrimaryCoded: String = "",

    val avgTempF: Number = 0,

    val windDirMin: String = "",

    val icon: String = "",

    val minFeelslikeC: Number = 0,

    val dewpointC: Number = 0,

    val cloudsCoded: String = "",

    val minFeelslikeF: Number = 0,

    val minHumidity: Number = 0,

    val dewpointF: Number = 0,

    @SerializedName("windSpeed80mKTS")
    val windSpeedMKTS: Number = 0,

    val pop: Number = 0,

    val snowCM: Number = 0,

    val windDirMax: String = "",

    @SerializedName("windSpeed80mMPH")
    val windSpeedMMPH: Number = 0,

    @SerializedName("windSpeed80mKPH")
    val windSpeedMKPH: Number = 0,

    @SerializedName("windDir80mDEG")
    val windDirMDEG: Number = 0,

    val maxTempC: Number = 0,

    val pressureMB: Number = 0,

    val timestamp: Number = 0,

    val maxTempF: Number = 0,

    val tempF: Number = 0,

    val minDewpointC: Number = 0,

    val windSpeedMinKTS: Number = 0,

    @SerializedName("windDirMax80mDEG")
    val windDirMaxMDEG: Number = 0,

    val windGustKTS: Number = 0,

    val windSpeedMinKPH: Number = 0,

    val maxDewpointF: Number = 0,

    val windSpeedMinMPH: Number = 0,

    val uvi: Number = 0,

    val avgFeelslikeC: Number = 0,

    @SerializedName("windDirMax80m")
    val windDirMaxM: String = "",

    val pressureIN: Double = 0.0,

    val maxDewpointC: Number = 0,

    val avgFeelslikeF: Number = 0,

    val isDay: Boolean = false,

    val minTempC: Number = 0,

    val minDewpointF: Number = 0,

    val windSpeedKTS: Number = 0,

    val windGustMPH: Number = 0,

    val windSpeedKPH: Number = 0,

    val maxHumidity: Number = 0,

    val windDirMaxDEG: Number = 0,

    val windGustKPH: Number = 0,

    val windSpeedMPH: Number = 0,

    val tempC: Number = 0
)
