package com.dalviNix.app.models.forecastModel

//"Forecast Model's Sub Response"
data class ResponseItem(
    val loc: Loc? = null,
    val profile: Profile? = null,
    val periods: List<PeriodsItem>? = null,
    val interval: String = ""
)
