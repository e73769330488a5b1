/*
 * Stand-in for the Google Maps Android SDK (not served here): Marker, a point on the map made by
 * GoogleMap.addMarker. Moving or removing it redraws the map; showInfoWindow asks the map's InfoWindowAdapter
 * for the window's view.
 */
package com.google.android.gms.maps.model

import com.google.android.gms.maps.GoogleMap

class Marker internal constructor(
    private val map: GoogleMap,
    position: LatLng,
    internal val title: String?,
    val snippet: String?,
    internal val icon: BitmapDescriptor?
) {
    var position: LatLng = position
        set(value) {
            field = value
            map.redraw()
        }

    fun remove() {
        map.removeMarker(this)
    }

    fun showInfoWindow() {
        map.showInfoWindow(this)
    }

    override fun toString(): String = "Marker{position=$position, title=$title}"
}
