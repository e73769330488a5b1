/*
 * Checks the map markers added for sub-radars. Each test stores a radar configuration in the
 * default shared preferences and starts the main screen. It then waits until the map holds the
 * expected number of markers and checks what the markers carry, which requests were made and what
 * showing a marker's info opens. The camera and station helpers build one traffic camera object
 * and one observation station object; the camera's image URLs point at the test server. An After
 * step turns the sub-radars off again because the radar settings are static.
 */
package com.dalviNix.app.fragments

import android.preference.PreferenceManager
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.dalviNix.app.AppTest
import com.dalviNix.app.R
import com.dalviNix.app.activities.MainScreenActivity
import com.dalviNix.app.models.WeatherRadarSettings
import com.google.android.gms.maps.model.Marker
import okhttp3.mockwebserver.MockResponse
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog

class MapMarkersTest : AppTest() {

    private fun camera(id: String, lat: Double, lon: Double) = """{"publicId": "$id", "name": "Camera $id", "description": "",
        "orientation": "N", "provider": "dot", "providerFullName": "State DOT", "createdAt": 1797500000000, "updatedAt": 1797504000000,
        "location": {"zipCode": "14201", "cityName": "Buffalo", "stateName": "New York", "stateCode": "NY", "cityCode": "BUFFAL",
            "countryCode": "US", "countryName": "United States", "latitude": $lat, "longitude": $lon},
        "content": {"halfJpeg": "${server.url("/img/cameras/${id}_half.png")}", "fullJpeg": "${server.url("/img/cameras/${id}_full.png")}",
            "hugeJpeg": "${server.url("/img/cameras/${id}_huge.png")}"}}"""

    private fun station(id: String, lat: Double, lon: Double, temp: String) = """{"station_id": "$id", "location": "Station $id",
        "latitude": "$lat", "longitude": "$lon", "weather": "Light Snow", "temp_f": "$temp", "relative_humidity": "81",
        "wind_string": "From the West at 12.0 MPH (10 KT)", "wind_degrees": "270", "windchill_f": "17", "pressure_string": "1012.0 mb (29.88 in)",
        "dewpoint_f": "24.0", "heat_index_f": "NA", "observation_time": "Last Updated on Dec 17, 9:51 AM EST"}"""

    /** Starts the map with the given sub-radars on (as the radar settings store them) and waits for [markers] markers. */
    private fun startMap(subRadars: String, markers: Int): Pair<MainScreenActivity, List<Marker>> {
        // Both values are JSON strings, as the settings store them. commit writes synchronously,
        // so startMain already reads them.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("UserPrefsMainRadarConfig", "\"CURRENT_RADAR\"")
            .putString("UserPrefsEnabledSubRadars", subRadars).commit()
        val main = startMain()
        val map = (main.fragmentManager.findFragmentById(R.id.main_root_layout) as WeatherMapFragment).googleMap
        // Markers arrive after the replies do, so the count is polled. settle then lets pending
        // work finish before the list is copied.
        assertTrue(waitUntil { map.kept("markers").size == markers })
        settle()
        return main to map.kept("markers").map { it as Marker }
    }

    /**
     * Resets the static settings to the current radar with no sub-radars, so a later test does not
     * start with these markers.
     */
    @After
    fun subRadarsOff() = WeatherRadarSettings.fromJson(Pair("\"CURRENT_RADAR\"", "[]"))

    @Test
    fun cameraIdleAddsTheMarkersOfTheEnabledSubRadars() {
        answer("getTrafficCameras", "[${camera("cam-1", 42.13, -80.0)}]")
        // Five stations close together make one cluster.
        answer("observations", (0 until 5).joinToString(",", "[", "]") { station("K00$it", 42.9 + it * 0.01, -78.9, "2$it.0") })
        // Five markers: one camera, one cluster holding the five stations, and three monitoring
        // locations.
        val (_, markers) = startMap("""["TRAFFIC_CAMERAS", "CURRENT_OBSERVATIONS", "MONITORING_LOCATIONS"]""", 5)

        assertEquals(5, markers.size)
        // A camera marker's snippet holds the camera as JSON, with publicId among its fields.
        assertEquals(1, markers.count { it.snippet?.contains("\"publicId\":\"cam-1\"") == true })
        // The cluster is the only marker with no snippet.
        assertEquals(1, markers.count { it.snippet == null })
        // The three monitoring locations carry empty snippets.
        assertEquals(3, markers.count { it.snippet == "" })
        val cameras = requestsTo("getTrafficCameras").last().requestUrl
        // Cameras are requested around the map centre's latitude, within half a degree.
        assertEquals(42.8966, cameras.queryParameter("lat")!!.toDouble(), 0.5)
        val box = requestsTo("observations").last().requestUrl
        // The observations are asked for in a bounding box that contains the map centre, at zoom
        // 7.
        assertTrue(box.queryParameter("minlatitude")!!.toDouble() < 42.8966 && box.queryParameter("maxlatitude")!!.toDouble() > 42.8966)
        assertEquals("7.0", box.queryParameter("z"))
    }

    @Test
    fun monitoringLocationsAloneNeedNoRequest() {
        // With only monitoring locations on, three markers appear and neither endpoint is called.
        startMap("""["MONITORING_LOCATIONS"]""", 3)
        assertTrue(requestsTo("getTrafficCameras").isEmpty() && requestsTo("observations").isEmpty())
    }

    @Test
    fun markerInfoOpensTheCameraImageOrTheObservationText() {
        answer("getTrafficCameras", "[${camera("cam-2", 42.13, -80.0)}]")
        answer("observations", "[${station("KBUF", 42.94, -78.73, "29.0")}]")
        // Only the camera's huge image is served, and exactly one request for it is expected
        // below.
        answer("cam-2_huge.png", MockResponse().setBody(pngBody()))
        val (main, markers) = startMap("""["TRAFFIC_CAMERAS", "CURRENT_OBSERVATIONS"]""", 2)

        markers.first { it.snippet!!.contains("cam-2") }.showInfoWindow()
        settle()
        val imageDialog = ShadowDialog.getLatestDialog()
        // The dialog loads the image asynchronously. Once the image has a drawable, the progress
        // indicator has been made invisible.
        assertTrue(waitUntil { imageDialog.findViewById<ImageView>(R.id.photoCamera).drawable != null })
        assertEquals(1, requestsTo("cam-2_huge.png").size)
        assertEquals(View.INVISIBLE, imageDialog.findViewById<View>(R.id.alert_progress).visibility)
        imageDialog.findViewById<View>(R.id.dismissImageDialogButton).performClick()
        settle()
        assertFalse(imageDialog.isShowing)

        // A single station is not clustered, so its marker carries its own snippet naming KBUF.
        markers.first { it.snippet!!.contains("KBUF") }.showInfoWindow()
        settle()
        val text = ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.alert_text).text.toString()
        // The text lists the station's fields one per labelled line. The temperature gets a degree
        // Fahrenheit unit, and the observation time ends the text.
        assertTrue(text, text.startsWith("Station: KBUF\nLocation: Station KBUF\nLatitude: 42.94\nLongitude: -78.73\nWeather: Light Snow\nTemperature: 29.0 °F"))
        assertTrue(text, text.endsWith("Observed: Last Updated on Dec 17, 9:51 AM EST"))
        // The station text is shown through a MarkerTextDialogFragment added under its TITLE tag.
        assertTrue(main.fragmentManager.findFragmentByTag(com.dalviNix.app.dialog.MarkerTextDialogFragment.TITLE) != null)
    }
}
