/*
 * Wraps the parsed bounding_box list and converts it to EPSG3857Bounds, passing the list's last
 * point as the first corner (nw) and its first point as the second corner (se).
 */
package com.dalviNix.app.models.epsgIoModel

import com.google.gson.annotations.SerializedName
import com.dalviNix.app.extensions.EPSG3857Bounds
import com.dalviNix.app.extensions.EPSG3857Point

//"Model That Holds Bounding Box Data From EPSG.IO"
data class EpsgBoundingBox(
    @SerializedName("bounding_box")
    val boundingBox: List<BoundingBoxItem>?
) {
    fun generateEPSG3857Bounds(): EPSG3857Bounds {
        val nw = boundingBox?.last()
        val se = boundingBox?.first()

        return if (nw != null && se != null) {
            EPSG3857Bounds(
                EPSG3857Point(nw.x, nw.y),
                EPSG3857Point(se.x, se.y)
            )
        } else {
            // A null list gives bounds with both corners at 0.0, 0.0 instead of null, so callers
            // always get a value.
            EPSG3857Bounds(
                EPSG3857Point(0.0, 0.0),
                EPSG3857Point(0.0, 0.0)
            )
        }
    }
}
