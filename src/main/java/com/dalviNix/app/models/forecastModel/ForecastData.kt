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

        // The last location and the last period found win
        response?.responses?.forEach {
            // Loc is overwritten even by items without periods, so loc and period may come from
            // different items.
            it.response?.forEach { respItem ->
                loc = respItem.loc
                respItem.periods?.forEach { pItem ->
                    period = pItem
                }
            }
        }

        // With no period, the temperature reads "null°".
        return SimpleForecastData(
            period?.icon,
            period?.tempF.toString().append("°"),
            period?.weather,
            placeInfo?.city?.append(", ")?.append(placeInfo.stateabbr),
            loc
        )
    }
}
