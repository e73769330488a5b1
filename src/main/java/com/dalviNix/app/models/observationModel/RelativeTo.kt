/*
 * Holds bearingENG, bearing, two distances and lat/long coordinates; numeric fields default to
 * zero.
 */
package com.dalviNix.app.models.observationModel

data class RelativeTo(

	val bearingENG: String = "",

	val bearing: Int = 0,

	val distanceKM: Double = 0.0,

	val lat: Double = 0.0,

	val long: Double = 0.0,

	val distanceMI: Double = 0.0
)
