/*
 * Stand-in for the Google Maps Android SDK (not served here): GoogleMap, the map handed out by
 * MapFragment.getMapAsync. It keeps its state (camera, gesture settings, traffic flag, markers, tile and
 * ground overlays, info window adapter, listeners) and has MapFragment's view draw the tile overlays, ground
 * overlays and markers. A camera change calls the camera-move-started and camera-move listeners and then,
 * once the camera has settled, the camera-idle listener, each posted to the main looper. A tap on a marker
 * calls the marker-click listener; a drag scrolls the map when scroll gestures are on.
 */
package com.google.android.gms.maps

import android.os.Handler
import android.os.Looper
import android.view.View
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.GroundOverlay
import com.google.android.gms.maps.model.GroundOverlayOptions
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.TileOverlay
import com.google.android.gms.maps.model.TileOverlayOptions

class GoogleMap internal constructor() {

    interface OnCameraIdleListener {
        fun onCameraIdle()
    }

    interface OnCameraMoveStartedListener {
        fun onCameraMoveStarted(reason: Int)
    }

    interface OnCameraMoveListener {
        fun onCameraMove()
    }

    interface OnCameraMoveCanceledListener {
        fun onCameraMoveCanceled()
    }

    interface OnMarkerClickListener {
        /** Returns true when the click is consumed; otherwise the map centres on the marker and opens its info window. */
        fun onMarkerClick(marker: Marker?): Boolean
    }

    /** Implemented by android-maps-utils; this stand-in draws no info windows, so none is clicked. */
    interface OnInfoWindowClickListener {
        fun onInfoWindowClick(marker: Marker?)
    }

    /** Implemented by android-maps-utils; this stand-in's markers are not draggable. */
    interface OnMarkerDragListener {
        fun onMarkerDragStart(marker: Marker?)
        fun onMarkerDrag(marker: Marker?)
        fun onMarkerDragEnd(marker: Marker?)
    }

    interface InfoWindowAdapter {
        fun getInfoWindow(marker: Marker?): View?
        fun getInfoContents(marker: Marker?): View?
    }

    private val mainHandler = Handler(Looper.getMainLooper())

    @Volatile
    private var camera = CameraPosition(LatLng(0.0, 0.0), MIN_ZOOM)

    /** The view showing this map, set by MapFragment while its view exists. */
    internal var view: View? = null

    internal val markers = ArrayList<Marker>()
    internal val groundOverlays = ArrayList<GroundOverlay>()
    internal val tileOverlays = ArrayList<TileOverlay>()

    private var infoWindowAdapter: InfoWindowAdapter? = null
    private var markerClickListener: OnMarkerClickListener? = null
    private var cameraIdleListener: OnCameraIdleListener? = null
    private var cameraMoveStartedListener: OnCameraMoveStartedListener? = null
    private var cameraMoveListener: OnCameraMoveListener? = null

    // Kept only: every camera change here is immediate, so none is ever cancelled.
    private var cameraMoveCanceledListener: OnCameraMoveCanceledListener? = null

    private val idleTask = Runnable { cameraIdleListener?.onCameraIdle() }

    val cameraPosition: CameraPosition
        get() = camera

    val projection: Projection
        get() {
            val v = view
            return Projection(camera.target, camera.zoom, v?.width ?: 0, v?.height ?: 0,
                v?.resources?.displayMetrics?.density ?: 1f)
        }

    val uiSettings = UiSettings()

    // Kept only: this stand-in has no traffic layer to draw.
    var isTrafficEnabled = false

    fun moveCamera(update: CameraUpdate) {
        setCamera(update.transform(camera))
        notifyMoveStarted(REASON_DEVELOPER_ANIMATION)
        notifyMove()
        notifyIdle()
    }

    fun addMarker(options: MarkerOptions): Marker {
        val position = requireNotNull(options.markerPosition) { "MarkerOptions has no position" }
        val marker = Marker(this, position, options.markerTitle, options.markerSnippet, options.markerIcon)
        markers.add(marker)
        redraw()
        return marker
    }

    fun addTileOverlay(options: TileOverlayOptions): TileOverlay {
        val overlay = TileOverlay(this, options.provider, options.overlayTransparency)
        tileOverlays.add(overlay)
        redraw()
        return overlay
    }

    fun addGroundOverlay(options: GroundOverlayOptions): GroundOverlay {
        val image = requireNotNull(options.overlayImage) { "GroundOverlayOptions has no image" }
        val bounds = requireNotNull(options.overlayBounds) { "GroundOverlayOptions has no position" }
        val overlay = GroundOverlay(this, image, bounds)
        groundOverlays.add(overlay)
        redraw()
        return overlay
    }

    /** Removes every marker and overlay. */
    fun clear() {
        markers.clear()
        tileOverlays.clear()
        groundOverlays.clear()
        redraw()
    }

    fun setInfoWindowAdapter(adapter: InfoWindowAdapter?) {
        infoWindowAdapter = adapter
    }

    fun setOnMarkerClickListener(listener: OnMarkerClickListener?) {
        markerClickListener = listener
    }

    fun setOnCameraIdleListener(listener: OnCameraIdleListener?) {
        cameraIdleListener = listener
    }

    fun setOnCameraMoveStartedListener(listener: OnCameraMoveStartedListener?) {
        cameraMoveStartedListener = listener
    }

    fun setOnCameraMoveListener(listener: OnCameraMoveListener?) {
        cameraMoveListener = listener
    }

    fun setOnCameraMoveCanceledListener(listener: OnCameraMoveCanceledListener?) {
        cameraMoveCanceledListener = listener
    }

    internal fun redraw() {
        view?.postInvalidate()
    }

    internal fun removeMarker(marker: Marker) {
        if (markers.remove(marker)) redraw()
    }

    internal fun removeTileOverlay(overlay: TileOverlay) {
        if (tileOverlays.remove(overlay)) redraw()
    }

    internal fun removeGroundOverlay(overlay: GroundOverlay) {
        if (groundOverlays.remove(overlay)) redraw()
    }

    /** The adapter's window, or failing that its contents, is the info window's view; this stand-in does not draw it. */
    internal fun showInfoWindow(marker: Marker) {
        val adapter = infoWindowAdapter ?: return
        adapter.getInfoWindow(marker) ?: adapter.getInfoContents(marker)
    }

    /** A tap on the marker, from the map's view. */
    internal fun markerTapped(marker: Marker) {
        if (markerClickListener?.onMarkerClick(marker) == true) return
        setCamera(CameraPosition(marker.position, camera.zoom))
        notifyMoveStarted(REASON_API_ANIMATION)
        notifyMove()
        notifyIdle()
        marker.showInfoWindow()
    }

    /** A drag on the map's view began. */
    internal fun dragStarted() {
        notifyMoveStarted(REASON_GESTURE)
    }

    /** A drag moved the map content by (dx, dy) pixels. */
    internal fun dragBy(dx: Float, dy: Float) {
        val v = view ?: return
        setCamera(CameraPosition(projection.latLngAt(v.width / 2.0 - dx, v.height / 2.0 - dy), camera.zoom))
        notifyMove()
    }

    /** The drag ended. */
    internal fun dragEnded() {
        notifyIdle()
    }

    private fun setCamera(position: CameraPosition) {
        camera = CameraPosition(position.target, position.zoom.coerceIn(MIN_ZOOM, MAX_ZOOM))
        redraw()
    }

    private fun notifyMoveStarted(reason: Int) {
        mainHandler.post { cameraMoveStartedListener?.onCameraMoveStarted(reason) }
    }

    private fun notifyMove() {
        mainHandler.post { cameraMoveListener?.onCameraMove() }
    }

    /** Camera changes in a row end in a single idle call, after the last of them. */
    private fun notifyIdle() {
        mainHandler.removeCallbacks(idleTask)
        mainHandler.post(idleTask)
    }

    private companion object {
        const val REASON_GESTURE = 1
        const val REASON_API_ANIMATION = 2
        const val REASON_DEVELOPER_ANIMATION = 3
        const val MIN_ZOOM = 2f
        const val MAX_ZOOM = 21f
    }
}
