/*
 * Carries integer fields elevM and elevFT plus a tz string, all defaulted.
 */
package com.dalviNix.app.models.observationModel

data class Profile(

	val elevM: Int = 0,

	val tz: String = "",

	val elevFT: Int = 0
)
