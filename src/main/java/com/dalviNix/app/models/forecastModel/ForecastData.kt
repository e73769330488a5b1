package com.dalviNix.app.models.forecastModel

import com.dalviNix.app.extensions.append
import com.dalviNix.app.models.ZipcodeItem

//"The Main Model That Holds All Relevant Forecast Data"
data class ForecastData(
    val success: Boolean = false,
    val response: Response? = null,
    val error: ForecastError? = null
) {
    fun generateSimpleData(placeInfo: ZipcodeItem?): SimpleForecastData {
        var loc: Loc? = null
        var period: PeriodsItem? = null

        // The last period found wins, with the location of its item
        response?.responses?.forEach {
            it.response?.forEach { respItem ->
                if (!respItem.periods.isNullOrEmpty()) loc = respItem.loc
                respItem.periods?.forEach { pItem ->
                    period = pItem
                }
            }
        }

        // With no period, there is no temperature.
        return SimpleForecastData(
            period?.icon,
            period?.tempF?.toString()?.append("°"),
            period?.weather,
            placeInfo?.city?.append(", ")?.append(placeInfo.stateabbr),
            loc
        )
    }
}
