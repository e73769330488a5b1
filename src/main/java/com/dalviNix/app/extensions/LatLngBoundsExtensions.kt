/*
 * Projects latitude and longitude to Web Mercator metres on a sphere of the major axis, and writes
 * boxes as comma-separated strings. Corners are written southwest first, and the inversed flag
 * swaps the axis order within each corner.
 */
package com.dalviNix.app.extensions

import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import kotlin.math.ln
import kotlin.math.pow
import kotlin.math.sqrt
import kotlin.math.tan

private const val majorElipsoidAxis = 6378137.0
private const val minorElipsoidAxis = 6356752.3142
private val ellipsEccentricity: Double = sqrt(1.0 - (minorElipsoidAxis / majorElipsoidAxis).pow(2))
private const val PI_2: Double = Math.PI/2
// CONST FOR CONVERT TO 3857

// EARTH's RADIUS
private const val earthR = 6371007.0

// to convert to web mercator
private const val scaleFactor: Int = 1
private const val falseEastings = 0.0
private const val falseNortings = 0.0

fun LatLngBounds.convertToEPSG3857(): EPSG3857Bounds =
    EPSG3857Bounds(
        northeast.convertToEPSG3857(),
        southwest.convertToEPSG3857()
    )

/**
 * Example with inversed true: SW (1,2) and NE (3,4) give "2,1,4,3".
 */
fun EPSG3857Bounds.generateBBOX(inversed: Boolean) =
    if (inversed)
        "${SW.y},${SW.x},${NE.y},${NE.x}"
    else
        "${SW.x},${SW.y},${NE.x},${NE.y}"

/**
 * Corners are split by a semicolon rather than a comma, e.g. "lat,lng;lat,lng" when inversed.
 */
fun LatLngBounds.generateStringBBOX(inversed: Boolean) =
    if (inversed)
        "${southwest.latitude},${southwest.longitude};" +
        "${northeast.latitude},${northeast.longitude}"
    else
        "${southwest.longitude},${southwest.latitude};" +
        "${northeast.longitude},${northeast.latitude}"

fun LatLng.convertToEPSG3857() =
        EPSG3857Point(convertLonToEPSG3857(longitude), convertLatToEPSG3857(latitude))

// Spherical (Web) Mercator projection of a latitude in degrees, on the sphere of the major axis
private fun convertLatToEPSG3857(value: Double):Double {
    val rad = (scaleFactor * value * Math.PI).div(180)
    // This is tan(π/4 + φ/2); latitude 0 gives tan(π/4) = 1, so y = 0.
    val tanOfRad = tan(PI_2 * 0.5 + rad * 0.5)

    return majorElipsoidAxis * ln(tanOfRad)
}

/**
 * Longitude 180 gives π × 6378137, about 20037508 metres.
 */
private fun convertLonToEPSG3857(value: Double) = scaleFactor * value * Math.PI / 180 * majorElipsoidAxis
