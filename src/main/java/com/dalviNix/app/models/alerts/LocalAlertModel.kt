/*
 * Gson-mapped local alert payload with severe and winter alert lists that can be merged into one
 * untyped list.
 */
package com.dalviNix.app.models.alerts

import com.google.gson.annotations.SerializedName

data class LocalAlertModel (

    @SerializedName("severe_alert")
    val severeAlert : List<SevereAlertItem>?,
    @SerializedName("winter_alert")
    val winterAlert : List<WinterAlertItem>?,
    val timezone: String?,

) {
    /**
     * Severe items come first, then winter items; if either list is null, the !! throws.
     */
    fun getAllAlerts(): List<Any>{

        val output = arrayListOf<Any>()

        output.addAll( severeAlert!!)
        output.addAll(winterAlert!!)

        return output.toList()

    }
}
