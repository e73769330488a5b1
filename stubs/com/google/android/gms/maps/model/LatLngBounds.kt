/*
 * Stand-in for the Google Maps Android SDK (not served here): LatLngBounds, a box given by its south-west and
 * north-east corners; a box whose west edge lies east of its east edge crosses the 180th meridian.
 */
package com.google.android.gms.maps.model

class LatLngBounds(
    @JvmField val southwest: LatLng,
    @JvmField val northeast: LatLng
) {
    fun contains(point: LatLng): Boolean {
        if (point.latitude < southwest.latitude || point.latitude > northeast.latitude) return false
        return if (southwest.longitude <= northeast.longitude) {
            point.longitude >= southwest.longitude && point.longitude <= northeast.longitude
        } else {
            point.longitude >= southwest.longitude || point.longitude <= northeast.longitude
        }
    }

    override fun toString(): String = "LatLngBounds{southwest=$southwest, northeast=$northeast}"
}
