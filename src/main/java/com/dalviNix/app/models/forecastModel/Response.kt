package com.dalviNix.app.models.forecastModel

//"Sub Model For Forecast Response"
data class Response(
    val responses: List<ResponsesItem>? = null
)
