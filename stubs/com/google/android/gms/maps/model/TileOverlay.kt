/*
 * Stand-in for the Google Maps Android SDK (not served here): TileOverlay, a tile layer added to the map.
 * This stand-in keeps the layer (provider and transparency) but does not draw tiles.
 */
package com.google.android.gms.maps.model

import com.google.android.gms.maps.GoogleMap

class TileOverlay internal constructor(
    private val map: GoogleMap,
    internal val tileProvider: TileProvider?,
    internal val transparency: Float
) {
    fun remove() {
        map.removeTileOverlay(this)
    }
}
