/*
 * Stand-in for the Google Maps Android SDK (not served here): BitmapDescriptor, the image of a marker or
 * ground overlay, made by BitmapDescriptorFactory from a bitmap or a drawable resource.
 */
package com.google.android.gms.maps.model

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory

class BitmapDescriptor internal constructor(private val image: Bitmap?, private val resourceId: Int) {
    private var decoded: Bitmap? = null

    /** The image to draw, or null when there is none (a recycled bitmap counts as none). */
    internal fun bitmap(context: Context): Bitmap? {
        if (image != null) return if (image.isRecycled) null else image
        if (decoded == null && resourceId != 0) decoded = BitmapFactory.decodeResource(context.resources, resourceId)
        return decoded
    }
}
