/*
 * Pairs the northeast and southwest corners of a box in projected coordinates.
 */
package com.dalviNix.app.extensions

data class EPSG3857Bounds(
        val NE: EPSG3857Point,
        val SW: EPSG3857Point
)
