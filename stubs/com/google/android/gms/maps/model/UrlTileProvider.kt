/*
 * Stand-in for the Google Maps Android SDK (not served here): UrlTileProvider, a TileProvider that downloads
 * each tile from the URL the subclass gives for its x, y and zoom; no URL or a failed download gives no tile.
 */
package com.google.android.gms.maps.model

import java.io.IOException
import java.net.URL

abstract class UrlTileProvider(private val width: Int, private val height: Int) : TileProvider {

    abstract fun getTileUrl(x: Int, y: Int, zoom: Int): URL?

    override fun getTile(x: Int, y: Int, zoom: Int): Tile? {
        val url = getTileUrl(x, y, zoom) ?: return null
        return try {
            Tile(width, height, url.openStream().use { it.readBytes() })
        } catch (e: IOException) {
            null
        }
    }
}
