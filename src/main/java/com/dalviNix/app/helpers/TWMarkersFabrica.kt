/*
 * Builds map marker icons as BitmapDescriptors by inflating small marker layouts and drawing them
 * to bitmaps. The caches live in this singleton object for the whole process: one traffic camera
 * icon, observation icons keyed by temperature text, cluster icons keyed by size text, and one
 * blue pin. Zipcode labels are drawn anew on every call.
 */
package com.dalviNix.app.helpers

import android.content.Context
import android.graphics.Color
import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.maps.android.ui.IconGenerator
import com.dalviNix.app.R
import com.dalviNix.app.extensions.drawToBitmap
import com.dalviNix.app.extensions.fromHtml
import com.dalviNix.app.extensions.setVisible
import com.dalviNix.app.models.ZipcodeItem
import com.dalviNix.app.models.currentObservationModel.CurrentObservationObject

object TWMarkersFabrica {
    private var bluePinDescriptor: BitmapDescriptor? = null
    private var iconGenerator: IconGenerator? = null
    /**
     * Keyed by the tempF text alone, so all observations with the same temperature share one icon,
     * drawn with the context of the first call.
     */
    private val existingBitmaps: MutableMap<String, BitmapDescriptor> = mutableMapOf()
    private val existingClusters: MutableMap<String, BitmapDescriptor> = mutableMapOf()
    private var cameraBitmap: BitmapDescriptor? = null

    //Traffic Camera Icon
    fun getTrafficConditionBitmap(context: Context): BitmapDescriptor {
        // The first call inflates and draws the icon, and later calls return the stored one
        // whatever context they pass.
        return cameraBitmap ?: View.inflate(context, R.layout.tw_marker_layout, null).run {
            findViewById<TextView>(R.id.marker_label).setVisible(false)
            findViewById<ImageView>(R.id.marker_pin_image).let {
                it.setImageResource(R.drawable.tw_traffic_camera_marker)
            }
            BitmapDescriptorFactory.fromBitmap(this.drawToBitmap()).apply {
                cameraBitmap = this
            }
        }
    }

    //Current observation icon
    fun getCurrentObservationsBitmap(context: Context, item: CurrentObservationObject): BitmapDescriptor? {
        if (!existingBitmaps.containsKey(item.tempF)) {
            View.inflate(context, R.layout.tw_marker_layout, null).run {
                val color: Int = if (item.tempF != "N/A") {
                    TWColorLegend(item.tempF.toDouble(), context).getColorForTemperature()
                } else {
                    Color.BLACK
                }
                findViewById<TextView>(R.id.marker_label).let {
                    it.text = fromHtml(item.tempF)
                }
                findViewById<TextView>(R.id.marker_label).let {
                    it.setTextColor(TWColorLegend.getContrastColor(color))
                }
                findViewById<ImageView>(R.id.marker_pin_image).let {
                    it.setColorFilter(color)
                }
                existingBitmaps.put(item.tempF, BitmapDescriptorFactory.fromBitmap(this.drawToBitmap()))
            }
        }
        return existingBitmaps[item.tempF]
    }

    //Markers cluster icon
    fun getClusterBitmap(context: Context, size: String): BitmapDescriptor? {
        if (!existingClusters.containsKey(size)) {
            // The generator is made once with the first context and reused, and its background and
            // text style are set again before each icon.
            if (iconGenerator == null) {
                iconGenerator = IconGenerator(context)
            }
            iconGenerator?.setBackground(ContextCompat.getDrawable(context, R.drawable.tw_circular_shape))
            iconGenerator?.setTextAppearance(R.style.AppTheme_WhiteTextAppearance)
            this.existingClusters.put(size, BitmapDescriptorFactory.fromBitmap(iconGenerator?.makeIcon(size)))
        }
        return existingClusters[size]
    }

    fun getZipcodeDescriptor(context: Context, item: ZipcodeItem?): BitmapDescriptor {
        return if (item != null) {
            val zipcodeView = View.inflate(context, R.layout.tw_zipcode, null)

            // A null or empty zipcode_name falls back to the zipcode.
            val title = if (item.zipcode_name?.isNotEmpty() == true) {
                item.zipcode_name
            } else {
                item.zipcode
            }
            zipcodeView.findViewById<TextView>(R.id.tw_zipcode_title).apply {
                text = fromHtml(" $title ")
            }
            // Returns straight from the function, so each non-null item inflates and draws a new
            // view and nothing is cached.
            return BitmapDescriptorFactory.fromBitmap((zipcodeView).drawToBitmap())
        } else {
            // A null item yields the blue pin resource, loaded once and then reused.
            bluePinDescriptor ?: BitmapDescriptorFactory.fromResource(R.drawable.pin_blue).apply {
                bluePinDescriptor = this
            }
        }
    }
}
