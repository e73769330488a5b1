/*
 * Gson model of per-user alert counts, each defaulting to 0.
 */
package com.dalviNix.app.models

import com.google.gson.annotations.SerializedName

data class UserAlerts(
    @SerializedName("total_alert_count")
    val totalAlertCount: Int = 0,
    @SerializedName("livecast_count")
    val livecastCount: Int = 0,
    @SerializedName("local_severe_alert_count")
    val localSevereAlertCount: Int = 0,
    @SerializedName("local_winter_alert_count")
    val localWinterAlertCount: Int = 0,
    @SerializedName("regional_weather_alert_count")
    val regionalWeatherAlertCount: Int = 0
) {
    /**
     * Adds only the winter and severe local counts and leaves out livecast and regional ones, so 2
     * winter plus 3 severe gives 5.
     */
    val localAlertsCount: Int
        get() = localWinterAlertCount + localSevereAlertCount
}
