/*
 * Fills a Google Maps cluster manager with points of interest for whichever sub-radars are
 * enabled. When the camera goes idle, onCameraIdle notifies the listener, empties the cluster and
 * starts an update module that runs one loader per enabled sub-radar. The loaders turn monitoring
 * locations from the user model, and traffic cameras and current observations fetched for the
 * current view, into POIItems. onCameraStop then applies the result on the UI thread, and a grid
 * algorithm groups the items into cells scaled to the zoom level.
 */
package com.dalviNix.app.helpers

import android.content.Context
import android.util.LongSparseArray

import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.clustering.Cluster
import com.google.maps.android.clustering.ClusterManager
import com.google.maps.android.clustering.algo.NonHierarchicalDistanceBasedAlgorithm
import com.google.maps.android.clustering.algo.StaticCluster
import com.google.maps.android.geometry.Point
import com.google.maps.android.projection.SphericalMercatorProjection
import com.dalviNix.app.models.POIItem
import com.dalviNix.app.models.SubRadars
import com.dalviNix.app.models.UserModel
import com.dalviNix.app.models.WeatherRadarSettings
import com.dalviNix.app.network.TruewxMarkersLayer

import org.jetbrains.anko.runOnUiThread

class TWClusterManager constructor( val context: Context, val map: GoogleMap,private val listener: OnMapStopListener) : ClusterManager<POIItem>(context, map) {

    companion object {
        fun setupClusterManager(context: Context, map: GoogleMap, listener: OnMapStopListener): TWClusterManager =
                TWClusterManager(context, map, listener).also {
                    // Before the manager is returned, the default algorithm is replaced with the
                    // grid one below, the custom renderer is attached and cluster animation is
                    // turned off.
                    it.setAlgorithm(GridClusterAlgorithm())
                    it.renderer = TWClusterRenderer(context, map, it)
                    it.setAnimation(false)
                }
    }

    private val networkLayer = TruewxMarkersLayer()

    private fun clearCluster() {
        synchronized(syncObject){
            clearItems()
        }
    }
    /**
     * Lock shared by clearing and adding, so that item changes from camera callbacks and from the
     * UI-thread update are serialized.
     */
    private val syncObject = Object()
    private fun updateMonitoringLocations(updated: (List<POIItem>) -> Unit) {
        clearCluster()
        // When the user has no saved zip codes, the callback still receives an empty list, so the
        // update is reported either way.
        updated(UserModel.getInstance().userZipCodes?.zipcode?.map { zipCode ->
            POIItem(LatLng(zipCode.latitude.toDouble(), zipCode.longitude.toDouble()), zipCode.city, SubRadars.MONITORING_LOCATIONS, zipCode)
        } ?: listOf())
    }

    private fun updateTrafficObjects(updated: (List<POIItem>) -> Unit) {
        // Cameras are requested around the camera target. The error callback reports an empty
        // list, so a failed request still completes the update.
        val target = map.cameraPosition.target
        networkLayer.getTrafficCamerasMarkers(
                target.latitude,
                target.longitude,
                { value ->
                    updated(value.map { camera ->

                        POIItem(LatLng(camera.location?.latitude!!, camera.location!!.longitude), camera.name, SubRadars.TRAFFIC_CAMERAS, camera)
                    })
                }, {
            updated(listOf())
        })
    }

    private fun updateObservationObjects(updated: (List<POIItem>) -> Unit) {
        val projection =
                map.projection
        val bounds =
                projection.visibleRegion.latLngBounds

        val zoom = map.cameraPosition.zoom.toDouble()
        networkLayer.getCurrentObservationsMarkers(bounds, zoom, {

            val pois = it.map { observation ->
                POIItem(LatLng(observation.latitude.toDouble(), observation.longitude.toDouble()), observation.location, SubRadars.CURRENT_OBSERVATIONS, observation)
            }

            print(pois)
            updated(pois)

        }, {
            updated(listOf())
        })

    }

    override fun onCameraIdle() {

        // The listener is told first, and the existing markers are removed before fresh data is
        // loaded.
        listener.onMapStop()
        synchronized(syncObject){
            clearItems()
        }
        // The module receives onCameraStop as its callback. Each enabled sub-radar registers its
        // loader, and any other kind registers a clear request instead.
        TWClusterUpdateModule(::onCameraStop).apply {
            WeatherRadarSettings.getEnabledSubRadars().forEach {
                when (it) {
                    SubRadars.TRAFFIC_CAMERAS -> registerWatcher(::updateTrafficObjects)
                    SubRadars.CURRENT_OBSERVATIONS -> registerWatcher(::updateObservationObjects)
                    SubRadars.MONITORING_LOCATIONS -> registerWatcher(::updateMonitoringLocations)
                    else -> registerClear()
                }
            }
        }.start()
    }


    private fun onCameraStop(updateModule: TWClusterUpdateModule) {
        // Changes to the map's markers are made on the UI thread, under the same lock used for
        // clearing.
        context.runOnUiThread{
            synchronized(syncObject){
                if (updateModule.needClear) {
                    clearCluster()
                }
                addItems(updateModule.items)
                (renderer as? GoogleMap.OnCameraIdleListener)?.onCameraIdle()
                cluster()
            }

        }

    }

    interface OnMapStopListener {
        fun onMapStop()
    }

    private class GridClusterAlgorithm : NonHierarchicalDistanceBasedAlgorithm<POIItem>() {
        override fun getClusters(zoom: Double): Set<Cluster<POIItem>> {
            val tileSize = 100

            // Cells per axis: with a tileSize of 100 at zoom 2, 256*4/100 = 10.24, which rounds up
            // to 11 cells; this count also sets the projection scale.
            val numCells = Math.ceil(256.0 * Math.pow(2.0, zoom) / tileSize).toLong()
            val proj = SphericalMercatorProjection(numCells.toDouble())

            val clusters = HashSet<Cluster<POIItem>>()
            val sparseArray = LongSparseArray<StaticCluster<POIItem>>()

            synchronized(items) {
                items.forEach { item ->
                    val p = proj.toPoint(item.position)
                    if (item.type == SubRadars.MONITORING_LOCATIONS) {
                        // Monitoring locations always get a cluster of their own
                        val cluster = StaticCluster<POIItem>(proj.toLatLng(Point(Math.floor(p.x) + .5, Math.floor(p.y) + .5)))
                        cluster.add(item)
                        clusters.add(cluster)
                    } else {
                        // Other items are grouped per grid cell
                        val coord = getCoord(numCells, p.x, p.y)
                        // The sparse array keeps one cluster per cell key, so later items that
                        // fall in the same cell join the first cluster created there.
                        var cluster = sparseArray.get(coord)
                        if (cluster == null) {
                            cluster = StaticCluster(proj.toLatLng(Point(Math.floor(p.x) + .5, Math.floor(p.y) + .5)))
                            sparseArray.put(coord, cluster)
                            clusters.add(cluster)
                        }

                        cluster.add(item)
                    }
                }
                return clusters
            }
        }


        private fun getCoord(numCells: Long, x: Double, y: Double): Long {
            // Folds the cell column and row into one key: with 11 cells, x 3.4 and y 7.9 give
            // 11*3+7 = 40.
            return (numCells * Math.floor(x) + Math.floor(y)).toLong()
        }
    }

}
