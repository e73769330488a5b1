/*
 * Stand-in for the Google Maps Android SDK (not served here): UiSettings, the map's gesture switches. The
 * stand-in's only gesture is a one-finger drag that scrolls the map; rotate and tilt are kept as settings.
 */
package com.google.android.gms.maps

class UiSettings internal constructor() {
    internal var isScrollGesturesEnabled = true

    var isRotateGesturesEnabled = true

    var isTiltGesturesEnabled = true

    var isAllGesturesEnabled: Boolean
        get() = isScrollGesturesEnabled && isRotateGesturesEnabled && isTiltGesturesEnabled
        set(value) {
            isScrollGesturesEnabled = value
            isRotateGesturesEnabled = value
            isTiltGesturesEnabled = value
        }
}
