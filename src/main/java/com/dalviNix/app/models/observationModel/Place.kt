/*
 * Stores country, name and state strings, each defaulting to empty.
 */
package com.dalviNix.app.models.observationModel

data class Place(

	val country : String = "",

	val name : String = "",

	val state : String = ""
)
