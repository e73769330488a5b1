/*
 * Lists six fragment names as enum constants, each constructed with a string that matches the
 * constant's own name.
 */
package com.dalviNix.app.activities

enum class FragmentNames(fragmentName: String) {
    DashboardFragment("DashboardFragment"),
    AskAmetFragment("AskAmetFragment"),
    WeatherMapFragment("WeatherMapFragment"),
    LivecastFragment("LivecastFragment"),
    CertifiedSnowfallReportsFragment("CertifiedSnowfallReportsFragment"),
    WeatherRadarSettingsFragment("WeatherRadarSettingsFragment")
}
