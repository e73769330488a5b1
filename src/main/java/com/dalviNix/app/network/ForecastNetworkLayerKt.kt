/*
 * Decodes the batched forecast reply from dailyReport. parseString turns the JSON text into nested
 * maps and lists, and parseWeekly walks them to the hourly and daily period lists. JvmName makes
 * Java see these top-level functions in a class called ForecastNetworkLayerKt.
 */
@file:JvmName("ForecastNetworkLayerKt")

package com.dalviNix.app.network

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.dalviNix.app.fragments.ForecastWeeklyData

/**
 * Built on first use and shared by each call in this file.
 */
private val gson: Gson by lazy {
    GsonBuilder()
            .setPrettyPrinting()
            .create()
}

internal fun parseString(str: String): Map<String, Any>? {
    return try {
        // Gson decodes untyped JSON objects to maps, arrays to ArrayList and numbers to Double,
        // which is what the casts in parseWeekly rely on.
        gson.fromJson(str, object : TypeToken<Map<String, Any>>() {}.type)
    } catch (e: Exception) {
        null
    }
}

/**
 * Expects response.responses to hold the hourly periods in entry 0 and the daily periods in entry
 * 1, each under response[0].periods. With fewer entries the index lookup throws, and the caught
 * exception gives null. A missing key gives a null list in a result whose error is null.
 */
internal fun parseWeekly(map: Map<String, Any>): ForecastNetworkLayer.ForecastWeekly? {
    val responses = (map["response"] as? Map<String, Any>)?.get("responses") as? ArrayList<Map<String, Any>>
    responses?.let {
        try {
            val hourly = responses.subMap(0)?.subArr("response")?.subMap(0)?.subArr("periods")?.map { ForecastWeeklyData(it) }
            // Daily periods are ordered by date, while hourly periods keep the reply's order.
            val daily = responses.subMap(1)?.subArr("response")?.subMap(0)?.subArr("periods")?.map { ForecastWeeklyData(it) }?.sortedBy { it.date }
            return ForecastNetworkLayer.ForecastWeekly(daily, hourly, null)
        } catch (e: Exception) {
        }
    }
    return null
}

private fun Map<String, Any>.subMap(key: String): Map<String, Any>? {
    return get(key) as? Map<String, Any>
}

private fun Map<String, Any>.subArr(key: String): ArrayList<Map<String, Any>>? {
    return get(key) as? ArrayList<Map<String, Any>>
}

/**
 * An out-of-range index throws here instead of returning null.
 */
private fun ArrayList<Map<String, Any>>.subMap(index: Int): Map<String, Any>? {
    return get(index) as? Map<String, Any>
}
