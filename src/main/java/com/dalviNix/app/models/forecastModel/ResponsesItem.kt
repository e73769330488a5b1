/*
 * Holds one request's outcome: its success flag, response items, or error.
 */
package com.dalviNix.app.models.forecastModel

data class ResponsesItem(
    val request:String= "",
    val success:Boolean= false,
    val response : List<ResponseItem>?= null,
    val error: ForecastError?= null
)
