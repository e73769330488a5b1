package com.dalviNix.app.models.forecastModel

//"Holds The Main Forecast Model's Longitude/Latitude"
data class Loc(
    val long: Double = 0.0,
    val lat: Double = 0.0
)
