/*
 * Shows a marker's details as a dialog instead of an info window view. The marker snippet is
 * parsed as JSON into an observation or, if that yields null, a traffic camera. The parsed type
 * then picks an image dialog with the camera's hugeJpeg or a text dialog with the observation's
 * text. Both adapter methods return null, so the map keeps its default window.
 */
package com.dalviNix.app.helpers

import android.app.FragmentManager
import android.content.Context
import android.view.View

import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.Marker
import com.dalviNix.app.dialog.MarkerImageDialogFragment
import com.dalviNix.app.dialog.MarkerTextDialogFragment
import com.dalviNix.app.models.SubRadars
import com.dalviNix.app.models.currentObservationModel.CurrentObservationObject
import com.dalviNix.app.models.trafficCameraModel.TrafficCameraModel

class TWInfoWindowAdapter(val context: Context, val fragmentManager: FragmentManager) : GoogleMap.InfoWindowAdapter {
    /**
     * Null here makes the map use its default frame and ask getInfoContents for the contents.
     */
    override fun getInfoWindow(markerData: Marker?): View? =
            null

    override fun getInfoContents(markerData: Marker?): View? {
        markerData?.apply {
            snippet?.let {
                // The snippet holds either an observation or a traffic camera as JSON
                val dataObject = CurrentObservationObject.fromJSON(it) ?: TrafficCameraModel.fromJSON(it)

                // A null parse result or a null type falls through to false, so a snippet that
                // matches neither type opens no dialog.
                if (dataObject?.type?.equals(SubRadars.TRAFFIC_CAMERAS) ?: false) {
                    val imgModel = dataObject as TrafficCameraModel
                    MarkerImageDialogFragment.instance(imgModel.content?.hugeJpeg)
                            .show(fragmentManager, MarkerImageDialogFragment.TITLE)
                } else if (dataObject?.type?.equals(SubRadars.CURRENT_OBSERVATIONS) ?: false) {
                    val txtModel = dataObject as CurrentObservationObject
                    MarkerTextDialogFragment.instance(txtModel.getString(context))
                            .show(fragmentManager, MarkerTextDialogFragment.TITLE)
                }
            }
        }
        return null
    }

}
