/*
 * Stand-in for the Google Maps Android SDK (not served here): TileOverlay, a tile layer added to the map.
 * It keeps the layer's provider and transparency and the tiles the map's view has asked for: each tile is
 * fetched from the provider off the main thread and decoded, and the map is redrawn when it arrives; a tile
 * the provider has no image for is asked for again by a later frame.
 */
package com.google.android.gms.maps.model

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.google.android.gms.maps.GoogleMap
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors

class TileOverlay internal constructor(
    private val map: GoogleMap,
    internal val tileProvider: TileProvider?,
    internal val transparency: Float
) {
    /** Tiles asked for, by zoom, x and y; only those that arrived and decoded have a bitmap. */
    private val requested = ConcurrentHashMap.newKeySet<Triple<Int, Int, Int>>()
    private val bitmaps = ConcurrentHashMap<Triple<Int, Int, Int>, Bitmap>()

    fun remove() {
        map.removeTileOverlay(this)
    }

    /** The decoded tile, or null while it is on its way or when the provider has none; a call without it fetches it. */
    internal fun tile(x: Int, y: Int, zoom: Int): Bitmap? {
        val key = Triple(zoom, x, y)
        bitmaps[key]?.let { return it }
        val provider = tileProvider ?: return null
        if (requested.add(key)) {
            fetcher.execute {
                val data = provider.getTile(x, y, zoom)?.data
                val bitmap = data?.let { BitmapFactory.decodeByteArray(it, 0, it.size) }
                // No tile for now: a later frame asks again.
                if (bitmap == null) requested.remove(key) else {
                    bitmaps[key] = bitmap
                    map.redraw()
                }
            }
        }
        return null
    }

    private companion object {
        val fetcher = Executors.newFixedThreadPool(4) { task -> Thread(task, "map-tiles").apply { isDaemon = true } }
    }
}
