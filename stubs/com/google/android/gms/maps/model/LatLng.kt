/*
 * Stand-in for the Google Maps Android SDK (not served here): LatLng, an immutable geographic point in degrees.
 * Latitude is clamped to [-90, 90] and longitude wrapped into [-180, 180].
 */
package com.google.android.gms.maps.model

class LatLng(latitude: Double, longitude: Double) {
    @JvmField
    val latitude: Double = latitude.coerceIn(-90.0, 90.0)

    @JvmField
    val longitude: Double =
        if (longitude in -180.0..180.0) longitude else ((longitude + 180.0) % 360.0 + 360.0) % 360.0 - 180.0

    override fun equals(other: Any?): Boolean =
        other is LatLng &&
            java.lang.Double.doubleToLongBits(latitude) == java.lang.Double.doubleToLongBits(other.latitude) &&
            java.lang.Double.doubleToLongBits(longitude) == java.lang.Double.doubleToLongBits(other.longitude)

    override fun hashCode(): Int = 31 * latitude.hashCode() + longitude.hashCode()

    override fun toString(): String = "lat/lng: ($latitude,$longitude)"
}
