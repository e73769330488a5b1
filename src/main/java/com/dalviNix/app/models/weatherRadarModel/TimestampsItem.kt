/*
 * Pairs a created string with a time string, both defaulting to empty.
 */
package com.dalviNix.app.models.weatherRadarModel

data class TimestampsItem(
    val created: String = "",

    val time: String = ""
)
