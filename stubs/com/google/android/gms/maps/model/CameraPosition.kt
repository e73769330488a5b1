/*
 * Stand-in for the Google Maps Android SDK (not served here): CameraPosition, the camera's target and zoom
 * (this stand-in never tilts or rotates the camera).
 */
package com.google.android.gms.maps.model

class CameraPosition(
    @JvmField val target: LatLng,
    @JvmField val zoom: Float
) {
    override fun toString(): String = "CameraPosition{target=$target, zoom=$zoom}"
}
