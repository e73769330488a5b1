/*
 * Holds one winter weather alert as Gson reads it, with the JSON keys mapped by SerializedName and
 * every value kept as text. The paved-surface fields default to null, while the rest default to an
 * empty string. hidePavedSurface reads the snowfall and paved-surface low-range values to decide
 * whether paved-surface details should be hidden.
 */
package com.dalviNix.app.models.alerts

import com.google.gson.annotations.SerializedName

data class WinterAlertItem(

    @SerializedName("paved_surface_secondinch")
    val pavedSurfaceSecondinch: String? = null,

    @SerializedName("paved_surface_highrange_accumulation")
    val pavedSurfaceHighrangeAccumulation: String? = null,

    @SerializedName("last_updated")
    val lastUpdated: String = "",

    @SerializedName("snowfall_accumulation")
    val snowfallAccumulation: String = "",

    val created: String = "",

    @SerializedName("temperature_during_snowfall")
    val temperatureDuringSnowfall: String = "",

    @SerializedName("sleet_accumulation")
    val sleetAccumulation: String = "",

    val start: String = "",

    val synopsis: String = "",

    val type: String = "",

    @SerializedName("paved_surface_firstinch")
    val pavedSurfaceFirstinch: String? = null,

    @SerializedName("paved_surface_lowrange_confidence")
    val pavedSurfaceLowrangeConfidence: String? = null,

    val duration: String = "",

    @SerializedName("paved_surface_lowrange_accumulation")
    val pavedSurfaceLowrangeAccumulation: String? = null,

    @SerializedName("paved_surface_accumulation")
    val pavedSurfaceAccumulation: String? = null,

    @SerializedName("paved_surface_highrange_confidence")
    val pavedSurfaceHighrangeConfidence: String? = null,

    val expire: String = "",

    @SerializedName("ice_accumulation")
    val iceAccumulation: String = "",

    @SerializedName("paved_surface_confidence")
    val pavedSurfaceConfidence: String? = null
) : BaseAlertModel() {
    fun hidePavedSurface(): Boolean {

        // "0" and "Trace" match in any case, but "0.0001" must match exactly. A null low-range
        // value makes equals false, so isNullOrEmpty catches it. For example, snowfall "TRACE"
        // returns true, while snowfall "2" with low range "1" returns false.
        if (snowfallAccumulation.equals("0", true) || snowfallAccumulation.equals(
                "Trace",
                true
            ) || snowfallAccumulation.equals(
                "0.0001"
            ) || pavedSurfaceLowrangeAccumulation.equals("0", true) || pavedSurfaceLowrangeAccumulation.isNullOrEmpty()
        ) {
            return true
        }

        return false
    }
}
