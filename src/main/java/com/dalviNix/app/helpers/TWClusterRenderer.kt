/*
 * Draws map markers for POIItem entries grouped by a ClusterManager: a lone item gets an icon
 * chosen by its SubRadars type, and a group gets a badge with its size. The library calls
 * onBeforeClusterItemRendered for single items and onBeforeClusterRendered for groups before each
 * marker is added. Both hand off bitmap building to TWMarkersFabrica, using the stored context.
 */
package com.dalviNix.app.helpers

import android.content.Context

import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.MarkerOptions
import com.google.maps.android.clustering.Cluster
import com.google.maps.android.clustering.ClusterManager
import com.google.maps.android.clustering.view.DefaultClusterRenderer
import com.dalviNix.app.models.POIItem
import com.dalviNix.app.models.SubRadars
import com.dalviNix.app.models.ZipcodeItem
import com.dalviNix.app.models.currentObservationModel.CurrentObservationObject
import com.dalviNix.app.models.trafficCameraModel.TrafficCameraModel

class TWClusterRenderer(val context: Context,
                        map: GoogleMap,
                        manager: ClusterManager<POIItem>) : DefaultClusterRenderer<POIItem>(context, map, manager) {

    override fun onBeforeClusterItemRendered(item: POIItem?, markerOptions: MarkerOptions?) {
        super.onBeforeClusterItemRendered(item, markerOptions)

        // A null item, or any type outside these three, keeps the default marker options set by
        // the superclass.
        when (item?.type) {
            SubRadars.CURRENT_OBSERVATIONS -> {
                // This is a hard cast, so item.data must be a CurrentObservationObject for this
                // type or a ClassCastException is thrown.
                generateIconForCurrentObservationsObject(markerOptions, item.data as CurrentObservationObject)
            }

            SubRadars.TRAFFIC_CAMERAS -> {
                generateIconForTrafficCameraObject(markerOptions, item.data as TrafficCameraModel)
            }

            SubRadars.MONITORING_LOCATIONS -> {
                // This is a safe cast, so data of another class reaches getZipcodeDescriptor as
                // null instead of throwing.
                markerOptions?.icon(TWMarkersFabrica.getZipcodeDescriptor(context,item.data as? ZipcodeItem))
            }
            else -> {}
        }
    }

    private fun generateIconForTrafficCameraObject(markerOptions: MarkerOptions?, item: TrafficCameraModel) {
        markerOptions?.icon(TWMarkersFabrica.getTrafficConditionBitmap(context))
        // The snippet holds the whole item as JSON text alongside the icon.
        markerOptions?.snippet(item.toJSON())
    }

    private fun generateIconForCurrentObservationsObject(markerOptions: MarkerOptions?, item: CurrentObservationObject) {
        markerOptions?.icon(TWMarkersFabrica.getCurrentObservationsBitmap(context, item))
        markerOptions?.snippet(item.toJSON())
    }

    /**
     * The superclass version is not called, so the icon from getClusterBitmap is the only one set.
     * Its label is the item count, for example "12".
     */
    override fun onBeforeClusterRendered(cluster: Cluster<POIItem>?, markerOptions: MarkerOptions?) {
        markerOptions?.icon(TWMarkersFabrica.getClusterBitmap(context, cluster?.size.toString()))
    }
}
