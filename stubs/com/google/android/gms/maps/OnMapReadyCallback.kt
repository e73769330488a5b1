/*
 * Stand-in for the Google Maps Android SDK (not served here): OnMapReadyCallback, called by
 * MapFragment.getMapAsync on the main thread once the map's view is in place.
 */
package com.google.android.gms.maps

interface OnMapReadyCallback {
    fun onMapReady(googleMap: GoogleMap?)
}
