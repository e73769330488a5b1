/*
 * Holds one weather observation report read from JSON, where each snake_case key maps to a field
 * through SerializedName, and exposes it as a MarkerModelObject of type CURRENT_OBSERVATIONS. The
 * companion fromJSON parses it, the instance override hands off to that same parser, and toJSON
 * writes the object back with Gson. getString fills a string resource template with the fields for
 * display, and getHtmlBasedString passes that text through fromHtml.
 */
package com.dalviNix.app.models.currentObservationModel

import android.content.Context
import android.text.Spanned
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.dalviNix.app.R
import com.dalviNix.app.extensions.fromHtml
import com.dalviNix.app.helpers.MarkerModelObject
import com.dalviNix.app.models.SubRadars

/**
 * Every field is a String defaulting to "", so numeric readings such as temp_f stay text.
 */
data class CurrentObservationObject(
    
    @SerializedName("observation_time")
    val observationTime: String = "",
    
    @SerializedName("windchill_f")
    val windchillF: String = "",
    
    @SerializedName("station_id")
    val stationId: String = "",
    
    val latitude: String = "",
    
    @SerializedName("pressure_string")
    val pressureString: String = "",
    
    @SerializedName("wind_dir")
    val windDir: String = "",
    
    @SerializedName("last_inserted")
    val lastInserted: String = "",
    
    @SerializedName("temp_f")
    val tempF: String = "",
    
    @SerializedName("wind_kt")
    val windKt: String = "",
    
    @SerializedName("wind_mph")
    val windMph: String = "",
    
    @SerializedName("wind_degrees")
    val windDegrees: String = "",
    
    @SerializedName("heat_index_f")
    val heatIndexF: String = "",
    
    val weather: String = "",
    
    @SerializedName("wind_string")
    val windString: String = "",
    
    val location: String = "",
    
    @SerializedName("dewpoint_f")
    val dewpointF: String = "",
    
    @SerializedName("relative_humidity")
    val relativeHumidity: String = "",
    
    @SerializedName("visibility_mi")
    val visibilityMi: String = "",
    
    @SerializedName("observation_time_rfc822")
    val observationTimeRfc: String = "",
    
    val longitude: String = ""
    
) : MarkerModelObject() {
    
    companion object {
        
        fun fromJSON(jsonString: String): MarkerModelObject? {
            
            // Malformed JSON or a type mismatch throws inside Gson; any such exception yields
            // null.
            return try {
                
                Gson().fromJson(jsonString, CurrentObservationObject::class.java)
                
            } catch (e: Exception) {
                
                null
            }
        }
    }
    
    /**
     * Parses the given text into a new object and never reads this instance's fields.
     */
    override fun fromJSON(jsonString: String): MarkerModelObject? = Companion.fromJSON(jsonString)
    
    override fun toJSON(): String = Gson().toJson(this)
    
    override val type: SubRadars get() = SubRadars.CURRENT_OBSERVATIONS
    
    fun getString(context: Context): String {
        
        // The 14 arguments fill the template's placeholders by position, so their order must match
        // current_observation_info; windKt, windMph and visibilityMi are not passed.
        return String.format(
            context.resources.getString(R.string.current_observation_info), stationId, location,
            latitude, longitude, weather, tempF, relativeHumidity, windString,
            windDegrees, windchillF, pressureString, dewpointF, heatIndexF, observationTime
        )
    }
    
    fun getHtmlBasedString(context: Context): Spanned =
        getString(context).fromHtml()
}
