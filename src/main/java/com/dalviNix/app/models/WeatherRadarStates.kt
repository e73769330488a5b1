/*
 * Lists the radar layers the app can show, each tied to a fixed `RadarConfigurationClass` built
 * from two identifier strings.
 */
package com.dalviNix.app.models

enum class WeatherRadarStates(val config: RadarConfigurationClass) {
    SURFACE_TEMPERATURE(RadarConfigurationClass("C09-0x0331-0", "Standard-Mercator")),
    CURRENT_RADAR(RadarConfigurationClass("C39-0x0302-0.5min", "Mask1-Mercator")),
    FUTURE_RADAR(RadarConfigurationClass("C39-0x0309-0", "Mask1-Mercator"))
}
