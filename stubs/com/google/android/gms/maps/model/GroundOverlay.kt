/*
 * Stand-in for the Google Maps Android SDK (not served here): GroundOverlay, an image drawn over a box of the
 * map, in zIndex order, with its transparency (0 opaque, 1 invisible). Bearing is kept, not drawn.
 */
package com.google.android.gms.maps.model

import com.google.android.gms.maps.GoogleMap

class GroundOverlay internal constructor(
    private val map: GoogleMap,
    private var imageDescriptor: BitmapDescriptor,
    internal val bounds: LatLngBounds
) {
    var zIndex: Float = 0f
        set(value) {
            field = value
            map.redraw()
        }

    var bearing: Float = 0f

    var transparency: Float = 0f
        set(value) {
            field = value.coerceIn(0f, 1f)
            map.redraw()
        }

    var tag: Any? = null

    internal val image: BitmapDescriptor
        get() = imageDescriptor

    fun setImage(image: BitmapDescriptor) {
        imageDescriptor = image
        map.redraw()
    }

    fun remove() {
        map.removeGroundOverlay(this)
    }
}
