/*
 * Holds one observation record; every field has a default, so the class can be built with no
 * arguments.
 */
package com.dalviNix.app.models.observationModel

data class ObservationResponse(

	val loc: Loc? = null,

	val obTimestamp: Int = 0,

	val ob: Ob? = null,

	val profile: Profile? = null,

	val relativeTo : RelativeTo? = null,

	val raw : String = "",

	val id : String = "",

	val place : Place? = null,

	val obDateTime : String = ""
)
