/*
 * Stand-in for the Google Maps Android SDK (not served here): MapFragment, a framework Fragment whose view
 * shows the map on a plain light background (tile overlays, ground overlays and markers drawn; no base map or
 * traffic) and turns touches into marker taps and drags. getMapAsync calls back on the main thread, posted
 * once the view is in place.
 */
@file:Suppress("DEPRECATION")

package com.google.android.gms.maps

import android.app.Fragment
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import com.google.android.gms.maps.model.Marker
import kotlin.math.hypot
import kotlin.math.roundToInt

class MapFragment : Fragment() {
    private val map = GoogleMap()
    private val pendingCallbacks = ArrayList<OnMapReadyCallback>()

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = MapFragmentView(activity, map)
        map.view = view
        pendingCallbacks.forEach { callback -> view.post { callback.onMapReady(map) } }
        pendingCallbacks.clear()
        return view
    }

    override fun onDestroyView() {
        map.view = null
        super.onDestroyView()
    }

    fun getMapAsync(callback: OnMapReadyCallback) {
        val view = map.view
        if (view != null) view.post { callback.onMapReady(map) } else pendingCallbacks.add(callback)
    }
}

/**
 * The map's view: draws the tile overlays (the tiles of the camera's whole zoom level that it shows), then the
 * ground overlays (by zIndex), then the markers (anchored at the middle of their bottom edge).
 */
internal class MapFragmentView(context: Context, private val map: GoogleMap) : View(context) {
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private val defaultPinSize = 16 * resources.displayMetrics.density
    private val paint = Paint(Paint.FILTER_BITMAP_FLAG)
    private val pinPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.RED }
    private val rect = RectF()
    private var downX = 0f
    private var downY = 0f
    private var lastX = 0f
    private var lastY = 0f
    private var dragging = false

    init {
        setBackgroundColor(Color.rgb(0xEC, 0xEE, 0xE6))
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val projection = map.projection
        val zoom = map.cameraPosition.zoom.toInt()
        for (overlay in map.tileOverlays) {
            paint.alpha = ((1f - overlay.transparency) * 255).roundToInt()
            projection.forEachVisibleTile(zoom) { x, y, tileRect ->
                overlay.tile(x, y, zoom)?.let { canvas.drawBitmap(it, null, tileRect, paint) }
            }
        }
        for (overlay in map.groundOverlays.sortedBy { it.zIndex }) {
            val bitmap = overlay.image.bitmap(context) ?: continue
            val bounds = overlay.bounds
            rect.set(projection.screenX(bounds.southwest).toFloat(), projection.screenY(bounds.northeast).toFloat(),
                projection.screenX(bounds.northeast).toFloat(), projection.screenY(bounds.southwest).toFloat())
            paint.alpha = ((1f - overlay.transparency) * 255).roundToInt()
            canvas.drawBitmap(bitmap, null, rect, paint)
        }
        paint.alpha = 255
        for (marker in map.markers) {
            val bitmap = markerRect(marker, projection, rect)
            if (bitmap != null) canvas.drawBitmap(bitmap, null, rect, paint) else canvas.drawOval(rect, pinPaint)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = event.x
                downY = event.y
                lastX = event.x
                lastY = event.y
                dragging = false
            }
            MotionEvent.ACTION_MOVE -> {
                if (!dragging && map.uiSettings.isScrollGesturesEnabled &&
                    hypot(event.x - downX, event.y - downY) > touchSlop) {
                    dragging = true
                    map.dragStarted()
                }
                if (dragging) {
                    map.dragBy(event.x - lastX, event.y - lastY)
                    lastX = event.x
                    lastY = event.y
                }
            }
            MotionEvent.ACTION_UP -> if (dragging) map.dragEnded() else tap(event.x, event.y)
            MotionEvent.ACTION_CANCEL -> if (dragging) map.dragEnded()
        }
        return true
    }

    override fun performClick(): Boolean = super.performClick()

    private fun tap(x: Float, y: Float) {
        performClick()
        val projection = map.projection
        val marker = map.markers.lastOrNull { marker ->
            markerRect(marker, projection, rect)
            rect.contains(x, y)
        } ?: return
        map.markerTapped(marker)
    }

    /** Puts the marker's screen rectangle in [out]; returns its icon, or null for the default pin. */
    private fun markerRect(marker: Marker, projection: Projection, out: RectF): android.graphics.Bitmap? {
        val bitmap = marker.icon?.bitmap(context)
        val width = bitmap?.width?.toFloat() ?: defaultPinSize
        val height = bitmap?.height?.toFloat() ?: defaultPinSize
        val x = projection.screenX(marker.position).toFloat()
        val y = projection.screenY(marker.position).toFloat()
        out.set(x - width / 2, y - height, x + width / 2, y)
        return bitmap
    }
}
