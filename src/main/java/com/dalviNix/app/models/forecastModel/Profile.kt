package com.dalviNix.app.models.forecastModel

//"General Data Values Found In The Main Forecast Model"
data class Profile(
    val elevM: Int = 0,
    val tz: String = "",
    val elevFT: Int = 0
)
