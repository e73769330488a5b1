/*
 * Stand-in for the Google Maps Android SDK (not served here): GroundOverlayOptions, the fluent description of
 * an image laid over a box of the map, for GoogleMap.addGroundOverlay.
 */
package com.google.android.gms.maps.model

class GroundOverlayOptions {
    internal var overlayImage: BitmapDescriptor? = null
    internal var overlayBounds: LatLngBounds? = null

    fun image(image: BitmapDescriptor?): GroundOverlayOptions = apply { overlayImage = image }

    fun positionFromBounds(bounds: LatLngBounds?): GroundOverlayOptions = apply { overlayBounds = bounds }
}
