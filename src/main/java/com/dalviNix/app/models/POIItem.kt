/*
 * Wraps a map location, name, SubRadars type and arbitrary data as a marker-clustering item; title
 * and snippet always return empty strings.
 */
package com.dalviNix.app.models

import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.clustering.ClusterItem

class POIItem(private val location: LatLng, val name: String, val type : SubRadars, val data : Any?) : ClusterItem {
    override fun getPosition(): LatLng {
        return location
    }

    override fun getTitle(): String {
        return ""
    }

    override fun getSnippet(): String {
        return ""
    }
}
