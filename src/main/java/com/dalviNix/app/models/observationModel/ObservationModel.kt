/*
 * Reduces an observation response to display fields: generateSimpleData walks the nested
 * responses, keeps the final item's location and observation, and formats temperature and city
 * text.
 */
package com.dalviNix.app.models.observationModel

import com.dalviNix.app.extensions.append
import com.dalviNix.app.models.ZipcodeItem
import com.dalviNix.app.models.forecastModel.ForecastError

data class ObservationModel(
    val success:Boolean = false,
    val response :Response?=null,
    val error: ForecastError? = null
){
    fun generateSimpleData(placeInfo: ZipcodeItem?):SimpleObservationData{
        var loc: Loc? = null
        var ob: Ob? = null
        // the last response item supplies the location and observation
        response?.responses?.map {
            print(it)
            // A null item or missing nested response sets both back to null.
            loc =  it?.response?.loc
            ob= it?.response?.ob
        }
        val imgName: String? = ob?.icon
        // A null ob makes toString() give the text "null".
        val currentTemperature = ob?.tempF.toString().append("°")
        val currentWeather = ob?.weather
        // Null when placeInfo or its city is null.
        val cityFullName = placeInfo?.city?.append(", ")?.append(placeInfo.stateabbr)
        return SimpleObservationData(imgName,currentTemperature,currentWeather,cityFullName,loc)
    }
}
