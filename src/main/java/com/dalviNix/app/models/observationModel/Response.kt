/*
 * Wraps a nullable list whose items may also be null, so readers check both levels.
 */
package com.dalviNix.app.models.observationModel

data class Response(

	val responses: List<ResponsesItem?>? = null
)
