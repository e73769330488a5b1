/*
 * Describes a place by names, codes and coordinates; omitted strings default to empty and omitted
 * coordinates to 0.0.
 */
package com.dalviNix.app.models.trafficCameraModel

data class Location(
    val zipCode: String = "",
    val cityName: String = "",
    val stateName: String = "",
    val cityCode: String = "",
    val countryCode: String = "",
    val latitude: Double = 0.0,
    val stateCode: String = "",
    val countryName: String = "",
    val longitude: Double = 0.0
)
