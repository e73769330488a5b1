/*
 * Stand-in for the Google Maps Android SDK (not served here): MarkerOptions, the fluent description of a
 * marker that GoogleMap.addMarker turns into a Marker.
 */
package com.google.android.gms.maps.model

class MarkerOptions {
    internal var markerPosition: LatLng? = null
    internal var markerIcon: BitmapDescriptor? = null
    internal var markerTitle: String? = null
    internal var markerSnippet: String? = null

    fun position(latLng: LatLng?): MarkerOptions = apply { markerPosition = latLng }

    fun icon(icon: BitmapDescriptor?): MarkerOptions = apply { markerIcon = icon }

    fun title(title: String?): MarkerOptions = apply { markerTitle = title }

    fun snippet(snippet: String?): MarkerOptions = apply { markerSnippet = snippet }
}
