/*
 * Holds a longitude and latitude pair, both defaulting to zero.
 */
package com.dalviNix.app.models.observationModel

data class Loc(
    val long: Double=0.0,
    val lat: Double = 0.0)
