/*
 * Stand-in for the Google Maps Android SDK (not served here): TileProvider, the source of a tile overlay's
 * images; null means no tile for these coordinates.
 */
package com.google.android.gms.maps.model

interface TileProvider {
    fun getTile(x: Int, y: Int, zoom: Int): Tile?
}
