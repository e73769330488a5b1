/*
 * Groups three JPEG variants of one camera image, each defaulting to empty.
 */
package com.dalviNix.app.models.trafficCameraModel

data class Content(
    val fullJpeg: String = "",
    val halfJpeg: String = "",
    val hugeJpeg: String = ""
)
