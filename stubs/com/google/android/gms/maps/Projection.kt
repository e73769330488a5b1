/*
 * Stand-in for the Google Maps Android SDK (not served here): Projection, a snapshot of how the camera (target,
 * zoom) and the map view's size in pixels place the world on screen. Web Mercator: the world is
 * 256 dp * 2^zoom wide and tall, with the camera target at the centre of the view; at a whole zoom level z
 * it is cut into 2^z by 2^z square tiles, numbered from the north-west corner.
 */
package com.google.android.gms.maps

import android.graphics.RectF
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.VisibleRegion
import kotlin.math.PI
import kotlin.math.atan
import kotlin.math.floor
import kotlin.math.ln
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sinh

class Projection internal constructor(
    target: LatLng,
    zoom: Float,
    private val width: Int,
    private val height: Int,
    density: Float
) {
    private val worldSize = 256.0 * density * 2.0.pow(zoom.toDouble())
    private val centerX = worldX(target.longitude)
    private val centerY = worldY(target.latitude)

    val visibleRegion: VisibleRegion
        get() {
            val south = latitudeAt(centerY + height / 2.0)
            val north = latitudeAt(centerY - height / 2.0)
            val west = if (width >= worldSize) -180.0 else longitudeAt(centerX - width / 2.0)
            val east = if (width >= worldSize) 180.0 else longitudeAt(centerX + width / 2.0)
            return VisibleRegion(LatLngBounds(LatLng(south, west), LatLng(north, east)))
        }

    /** Horizontal screen pixel of a point, taking the copy of the world nearest the centre. */
    internal fun screenX(point: LatLng): Double {
        var dx = worldX(point.longitude) - centerX
        if (dx > worldSize / 2) dx -= worldSize else if (dx < -worldSize / 2) dx += worldSize
        return width / 2.0 + dx
    }

    /** Vertical screen pixel of a point. */
    internal fun screenY(point: LatLng): Double = height / 2.0 + worldY(point.latitude) - centerY

    /** The point shown at screen pixel (x, y). */
    internal fun latLngAt(x: Double, y: Double): LatLng =
        LatLng(latitudeAt(centerY + y - height / 2.0), longitudeAt(centerX + x - width / 2.0))

    /**
     * Calls [each] with the x, y and screen rectangle of each tile of whole zoom level [zoom] that the view
     * shows; x wraps round the world, and rows beyond the poles are left out.
     */
    internal fun forEachVisibleTile(zoom: Int, each: (x: Int, y: Int, rect: RectF) -> Unit) {
        val count = 1 shl zoom
        val size = worldSize / count
        val rect = RectF()
        for (row in floor((centerY - height / 2.0) / size).toInt()..floor((centerY + height / 2.0) / size).toInt()) {
            if (row < 0 || row >= count) continue
            for (column in floor((centerX - width / 2.0) / size).toInt()..floor((centerX + width / 2.0) / size).toInt()) {
                val left = width / 2.0 + column * size - centerX
                val top = height / 2.0 + row * size - centerY
                rect.set(left.toFloat(), top.toFloat(), (left + size).toFloat(), (top + size).toFloat())
                each(Math.floorMod(column, count), row, rect)
            }
        }
    }

    private fun worldX(longitude: Double) = (longitude + 180.0) / 360.0 * worldSize

    private fun worldY(latitude: Double): Double {
        val s = sin(Math.toRadians(latitude)).coerceIn(-0.9999, 0.9999)
        return (0.5 - ln((1 + s) / (1 - s)) / (4 * PI)) * worldSize
    }

    private fun longitudeAt(x: Double) = x / worldSize * 360.0 - 180.0

    private fun latitudeAt(y: Double) =
        Math.toDegrees(atan(sinh(PI * (1 - 2 * y.coerceIn(0.0, worldSize) / worldSize))))
}
