/*
 * Stand-in for the Google Maps Android SDK (not served here): Tile, an encoded image (PNG, JPEG...) of the
 * given size in pixels.
 */
package com.google.android.gms.maps.model

class Tile(
    @JvmField val width: Int,
    @JvmField val height: Int,
    @JvmField val data: ByteArray?
)
