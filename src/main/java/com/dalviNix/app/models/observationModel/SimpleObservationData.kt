/*
 * Holds one weather observation as nullable text; omitted strings default to empty and the
 * location to null.
 */
package com.dalviNix.app.models.observationModel

data class SimpleObservationData(
    val imgName: String? = "",
    val currentTemperature: String? = "",
    val currentWeather: String? = "",
    val cityFullName: String? = "",
    val location: Loc? = null,
)
