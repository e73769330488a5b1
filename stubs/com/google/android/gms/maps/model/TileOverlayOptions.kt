/*
 * Stand-in for the Google Maps Android SDK (not served here): TileOverlayOptions, the fluent description of a
 * tile overlay for GoogleMap.addTileOverlay.
 */
package com.google.android.gms.maps.model

class TileOverlayOptions {
    internal var provider: TileProvider? = null
    internal var overlayTransparency = 0f

    fun tileProvider(tileProvider: TileProvider?): TileOverlayOptions = apply { provider = tileProvider }

    fun transparency(transparency: Float): TileOverlayOptions = apply { overlayTransparency = transparency }
}
