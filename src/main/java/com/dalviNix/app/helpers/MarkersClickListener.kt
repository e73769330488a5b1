/*
 * Handles map marker clicks by centring the camera on the marker: markers with a snippet keep the
 * zoom and open their info window, others zoom in one level.
 */
package com.dalviNix.app.helpers

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.Marker
import com.google.maps.android.clustering.Cluster
import com.google.maps.android.clustering.ClusterManager
import com.dalviNix.app.models.POIItem

class MarkersClickListener(private val map: GoogleMap) : GoogleMap.OnMarkerClickListener, ClusterManager.OnClusterClickListener<POIItem>{
    override fun onMarkerClick(marker: Marker?): Boolean {
        print(marker)
        if(marker != null){
            if(marker.snippet != null){
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(marker.position, map.cameraPosition.zoom))
                marker.showInfoWindow()
            }
            else{
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(marker.position, map.cameraPosition.zoom + 1))
            }
        }
        // Returning true consumes the click, so the map skips its default camera move and info
        // window.
        return true
    }

    override fun onClusterClick(cluster: Cluster<POIItem>?): Boolean {
        print(cluster)
        return true
    }
}
