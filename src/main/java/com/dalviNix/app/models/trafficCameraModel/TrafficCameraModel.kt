/*
 * Holds one traffic camera marker as a Gson-mapped data class and reports
 * SubRadars.TRAFFIC_CAMERAS as its marker type. The instance fromJSON hands off to the companion's
 * parser, and any parse exception turns into a null result instead of propagating.
 */
package com.dalviNix.app.models.trafficCameraModel

import com.google.gson.Gson
import com.dalviNix.app.helpers.MarkerModelObject
import com.dalviNix.app.models.SubRadars

data class TrafficCameraModel(

    val createdAt: Long = 0,

    val orientation: String = "",

    val providerFullName: String = "",

    val provider: String = "",

    val name: String = "",

    val description: String = "",

    val location: Location?,

    val publicId: String = "",

    val content: Content?,

    val updatedAt: Long = 0
) : MarkerModelObject() {


    companion object {
        fun fromJSON(jsonString: String): MarkerModelObject? {
            var result: MarkerModelObject? = null
            try {
                result = Gson().fromJson(jsonString, TrafficCameraModel::class.java)
            } catch (e: Exception) {
            }
            return result
        }
    }

    override fun fromJSON(jsonString: String): MarkerModelObject? {
        var result: MarkerModelObject? = null
        try {
            result = Companion.fromJSON(jsonString)
        } catch (e: Exception) {
        }
        return result
    }

    override fun toJSON(): String {
        return Gson().toJson(this)
    }

    /**
     * This is computed on every access and has no backing field, so Gson leaves it out of toJSON
     * output.
     */
    override val type: SubRadars get() {
        return SubRadars.TRAFFIC_CAMERAS
    }


}
