package com.dalviNix.app.models.forecastModel

//"Holds Any Possible Errors Sent Back With The Forecast"
data class ForecastError(
    val code: String = "",
    val description: String = ""
)
