/*
 * Pairs a request string and success flag with a nullable observation response and a nullable
 * ForecastError.
 */
package com.dalviNix.app.models.observationModel

import com.dalviNix.app.models.forecastModel.ForecastError

data class ResponsesItem(

	val request: String = "",

	val success: Boolean = false,

	val response: ObservationResponse? = null,

	val error: ForecastError? = null
)
