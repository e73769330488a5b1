/*
 * Holds one projected point as x and y doubles.
 */
package com.dalviNix.app.extensions

data class EPSG3857Point(
        val x: Double,
        val y: Double
)
