/*
 * Holds an error's code, message and numeric status, each defaulting to empty or zero.
 */
package com.dalviNix.app.models.weatherRadarModel

data class RadarError(
    val code: String = "",

    val message: String = "",

    val status: Int = 0
)
