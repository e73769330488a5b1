/*
 * Holds the app's fixed timings, its service addresses and endpoint names, and its service
 * credentials in nested objects. The base URLs in network are resolved once, when that object is
 * first touched. Test code can aim them at a local server only by setting the system properties
 * before any code reads Constants.network.
 */
package com.dalviNix.app.helpers

/**
 * Timings, service addresses, endpoints and credentials of the app. The base URLs are settings:
 * each is read from a Java system property and falls back to its placeholder address.
 */
object Constants {

    /**
     * Timings are whole numbers handed to the screens that use them, and the map values are tile
     * and shift settings. LoginActivityTest waits at most 5 seconds for the login error to hide,
     * so DEFAULT_LOGIN_ERROR_HIDE_DELAY has to stay under that for the test to pass.
     */
    const val DEFAULT_SPLASH_SCREEN_DELAY: Long = 1000
    const val DEFAULT_LOGIN_ERROR_HIDE_DELAY: Long = 3000
    const val DEFAULT_PRELOAD_DATA_DELAY: Long = 60_000
    const val DEFAULT_HEADER_SHOW_DELAY: Long = 500
    const val DEFAULT_TILE_SIZE: Int = 256
    const val DEFAULT_MAP_SHIFT: Double = 0.5

    enum class Extensions {
        PNG
    }

    object network {
        /**
         * Each property is read only during the object's initialisation, so a System.setProperty
         * made after the first read of any member here changes nothing. AppTest sets all six keys
         * inside its server's lazy block for this reason.
         */
        val TRUEWX_BASE_URL: String = System.getProperty("api.base.url", "https://weather-api.example/api/MobileApp/")
        val TRUEWX_OBSERVATION_URL: String = System.getProperty("observation.url", "https://weather-api.example/api/observations")
        val TRUEWX_LIVECAST_BASE_IMAGE_URL: String = System.getProperty("livecast.image.url", "https://weather-app.example/img/livecasting/")
        val TRUEWX_REGIONAL_ALERTS_IMAGE_URL: String = System.getProperty("regional.image.url", "https://weather-app.example/img/regionalalerts/")
        val AERIS_BASE_URL: String = System.getProperty("forecast.base.url", "https://forecast.example/batch")
        val VELOCITY_WEATHER_BASE_URL: String = System.getProperty("radar.base.url", "https://radar.example")

        /**
         * AppTest routes mock replies by the end of the request path, so tests match on these
         * names (validateLogin, getZipcodes, getAlertCount). Renaming one here breaks the tests'
         * answer() routes unless they are renamed as well.
         */
        object truewxEndpoints {
            const val VALIDATE_LOGIN = "validateLogin"
            const val GET_ZIPCODES = "getZipcodes"
            const val GET_ALERT_COUNT = "getAlertCount"
            const val REGIONAL_WEATHER_ALERTS = "getRegionalWeatherAlerts"
            const val LOCAL_WEATHER_ALERTS = "getLocalWeatherAlerts"
            const val GET_LIVECASTING = "getLivecasting"
            const val GET_ASK_MET_QNA = "getAskMetQnA"
            const val POST_ASK_MET_QUESTION = "postAskMetQuestion"
            const val GET_TRAFFIC_CAMERAS = "getTrafficCameras"
            const val CERTIFIED_SNOWFALL_REPORT_DATES = "getCertifiedSnowfallReportDates"
            const val CERTIFIED_SNOWFALL_REPORT = "getCertifiedSnowfallReports"
            const val CERTIFIED_SNOWFALL_REPORT_PDF = "getCertifiedSnowfallReportPdf"
        }

        object aerisEndpoints {
            const val OBSERVATION = "/observations/"
            const val FORECASTS = "/forecasts/"
        }
    }

    /**
     * These are const vals, so the compiler copies their values into each place that uses them,
     * and changing a value means recompiling those users.
     */
    object credentials {
        object aeris {
            const val key = "test-client-id"
            const val secret = "test-client-secret"
        }

        object velocityWeather {
            const val key = "test-radar-key"
            const val secret = "test-radar-secret"
        }
    }
}
