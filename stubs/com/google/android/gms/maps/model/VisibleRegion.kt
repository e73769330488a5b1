/*
 * Stand-in for the Google Maps Android SDK (not served here): VisibleRegion, the part of the map the camera
 * shows, as computed by Projection.
 */
package com.google.android.gms.maps.model

class VisibleRegion(@JvmField val latLngBounds: LatLngBounds)
