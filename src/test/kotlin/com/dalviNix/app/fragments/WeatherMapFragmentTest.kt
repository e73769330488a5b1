/*
 * Checks the weather map screen. A canned batch reply with one observation, plus an alert count
 * reply, feed the top bar, the badge and the map centre. Other tests check the signed radar tile
 * requests, the buttons that open other screens, the map position across activity restarts and the
 * end of the hourly update timer. startMap, map and text are shortcuts the tests share for
 * starting the screen and reading its fragment and texts.
 */
package com.dalviNix.app.fragments

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.support.v7.widget.RecyclerView
import android.util.Base64
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import com.dalviNix.app.AppTest
import com.dalviNix.app.R
import com.dalviNix.app.activities.MainScreenActivity
import com.dalviNix.app.models.WeatherRadarSettings
import com.dalviNix.app.models.WeatherRadarStates
import com.dalviNix.app.models.weatherRadarModel.VelocityWeatherRadarTimestamps
import okhttp3.mockwebserver.MockResponse
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class WeatherMapFragmentTest : AppTest() {

    /**
     * One observation for the zip, with a location, temperature, weather and icon. The location is
     * where the map centres.
     */
    private val observationJson = """{"success": true, "error": null, "response": {"responses": [{"success": true, "error": null,
        "request": "/observations/14201?from=10m&limit=1", "response": {"id": "ZIP14201", "loc": {"long": -78.8846, "lat": 42.8966}, "ob": {"tempF": 32, "weather": "Sleet", "icon": "sleet.png"}}}]}}"""

    /**
     * Answers batch requests with the observation before starting. alertCount defaults to
     * alertCountJson.
     */
    private fun startMap(alertCount: String = alertCountJson): MainScreenActivity {
        answer("batch", observationJson)
        return startMain(alertCount = alertCount)
    }

    private fun map(main: MainScreenActivity) = main.fragmentManager.findFragmentById(R.id.main_root_layout) as WeatherMapFragment

    private fun text(main: MainScreenActivity, id: Int) = main.findViewById<TextView>(id).text.toString()

    @Test
    fun topBarAndBadgeComeFromTheRepliesAndTheMapIsCentredOnTheZip() {
        val main = startMap()
        // Both replies load asynchronously, so the wait covers both the temperature and the badge
        // count of 10.
        assertTrue(waitUntil { text(main, R.id.temperatureTextView) == "32°" && text(main, R.id.notifiesCounterTextView) == "10" })
        assertEquals("Buffalo, NY", text(main, R.id.cityTextView))
        assertEquals("Sleet", text(main, R.id.weatherDescTextView))
        // The sleet.png icon maps to the sleet drawable on the weather button.
        assertEquals(R.drawable.sleet, shadowOf(main.findViewById<ImageButton>(R.id.weatherButton).drawable).createdFromResId)
        assertTrue(requestsTo("batch").any { it.requestUrl.queryParameter("requests") == "/observations/14201?from=10m&limit=1" })
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.notifiesCounterTextView).visibility)
        // With alerts pending, the dashboard button is tinted red.
        assertEquals(PorterDuffColorFilter(Color.RED, PorterDuff.Mode.SRC_ATOP), main.findViewById<ImageButton>(R.id.dashboardButton).colorFilter)
        val camera = map(main).googleMap.cameraPosition
        // The camera target equals the observation's loc.
        assertEquals(42.8966, camera.target.latitude, 1e-6)
        assertEquals(-78.8846, camera.target.longitude, 1e-6)
    }

    @Test
    fun aReplyWithoutAnObservationStillFillsTheTopBar() {
        // Removes only the ob object and keeps the location; the city must still appear.
        answer("batch", observationJson.replace(""", "ob": {"tempF": 32, "weather": "Sleet", "icon": "sleet.png"}""", ""))
        val main = startMain()
        assertTrue(waitUntil { text(main, R.id.cityTextView) == "Buffalo, NY" })
    }

    @Test
    fun withoutAlertsTheBadgeIsHiddenAndTheButtonWhite() {
        // With zero alerts the count reads 0, but the badge is invisible and the button white.
        val main = startMap(alertCountJson.replace("\"total_alert_count\": 10", "\"total_alert_count\": 0"))
        assertTrue(waitUntil { text(main, R.id.notifiesCounterTextView) == "0" })
        assertEquals(View.INVISIBLE, main.findViewById<View>(R.id.notifiesCounterTextView).visibility)
        assertEquals(PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP), main.findViewById<ImageButton>(R.id.dashboardButton).colorFilter)
    }

    @Test
    fun theMapAsksForSignedTilesOfTheChosenRadarWhereItIsCentred() {
        // The chosen radar is static state, and its timestamps are served under that product's
        // path.
        WeatherRadarSettings.currentWeatherRadarConfig = WeatherRadarStates.SURFACE_TEMPERATURE
        answer("C09-0x0331-0/Standard-Mercator.json", """[{"time": "2026-12-17T10:00:00Z", "created": "2026-12-17T10:01:50Z"},
            {"time": "2026-12-17T09:00:00Z", "created": "2026-12-17T09:01:40Z"}]""")
        // Every tile request gets the same small PNG.
        answer(".png", MockResponse().setBody(pngBody()))
        val main = startMap()
        // The later of the two timestamps must become current.
        assertTrue(waitUntil { VelocityWeatherRadarTimestamps.currentTimestamp()?.time == "2026-12-17T10:00:00Z" })
        // Each frame the map's view draws asks for the tiles it shows, those of the camera's whole zoom level.
        val screen = Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888)
        val camera = map(main).googleMap.cameraPosition
        val zoom = camera.zoom.toInt()
        // Column of the tile: the longitude's share of 360 degrees times 2^zoom tiles. At zoom 7
        // and longitude -78.8846, 101.1154/360 × 128 ≈ 35.95, which gives column 35.
        val x = ((camera.target.longitude + 180) / 360 * (1 shl zoom)).toInt()
        val sin = Math.sin(Math.toRadians(camera.target.latitude))
        // Mercator row counted from the top. At latitude 42.8966, sin ≈ 0.6807 and
        // ln(1.6807/0.3193) ≈ 1.661, which divided by 4π is ≈ 0.1322. Then (0.5 − 0.1322) × 128 ≈
        // 47.08, which gives row 47 at zoom 7.
        val y = ((0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * (1 shl zoom)).toInt()
        // TMS counts rows from the bottom, so row 47 of 128 becomes 127 − 47 = 80.
        val tms = (1 shl zoom) - 1 - y
        // The expected path holds the test radar key, then the product and layer joined with the
        // timestamp, then zoom, column and flipped row.
        val centre = "/radar/test-radar-key/tms/1.0.0/C09-0x0331-0+Standard-Mercator+2026-12-17T10:00:00Z/$zoom/$x/$tms.png"
        // Drawing the window makes the map view request its tiles. The draw is repeated until the
        // centre tile has been asked for.
        assertTrue(waitUntil { main.window.decorView.draw(Canvas(screen)); requests.any { it.path.startsWith("$centre?") } })
        val url = requests.first { it.path.startsWith("$centre?") }.requestUrl
        val mac = Mac.getInstance("HmacSHA1").apply { init(SecretKeySpec("test-radar-secret".toByteArray(), "HmacSHA1")) }
        // The signature is HMAC-SHA1 over the key and the request's ts joined by a colon, keyed
        // with the test secret and Base64-encoded with no line breaks.
        val sig = Base64.encodeToString(mac.doFinal("test-radar-key:${url.queryParameter("ts")}".toByteArray()), Base64.NO_WRAP)
        // The URL carries the URL-safe form, with / written as _ and + written as -.
        assertEquals(sig.replace("/", "_").replace("+", "-"), url.queryParameter("sig"))
    }

    @Test
    fun buttonsOpenTheDashboardGroupAskAMetAndTheRadarSettings() {
        val main = startMap()
        settle()
        main.findViewById<View>(R.id.radarButton).performClick()
        settle()
        // The radar button puts the radar settings in place of the map.
        assertTrue(main.fragmentManager.findFragmentById(R.id.main_root_layout) is WeatherRadarSettingsFragment)
        main.onBackPressed()
        settle()
        assertTrue(main.fragmentManager.findFragmentById(R.id.main_root_layout) is WeatherMapFragment)
        // The returning map reuses its map fragment instead of adding a second one.
        assertEquals(1, map(main).childFragmentManager.fragments.count { it is com.google.android.gms.maps.MapFragment })
        // The dashboard group opens in the sidebar with its two sub-items.
        main.findViewById<View>(R.id.dashboardButton).performClick()
        // Seven sidebar rows once the dashboard group is expanded.
        assertEquals(7, main.findViewById<RecyclerView>(R.id.recycler_view).adapter.itemCount)
        val other = startMap()
        settle()
        other.findViewById<View>(R.id.askAmetButton).performClick()
        settle()
        // The Ask a Met button puts AskAmetFragment in place of the map.
        assertTrue(other.fragmentManager.findFragmentById(R.id.main_root_layout) is AskAmetFragment)
    }

    @Test
    fun returningToTheAppKeepsTheMapWhereItWas() {
        answer("batch", observationJson)
        // The controller lets the test drive pause, stop, start and resume by hand.
        val controller = mainController()
        settle()
        val map = map(controller.get())
        val latitude = map.googleMap.cameraPosition.target.latitude
        // Two full background and foreground cycles; the centre latitude must survive both.
        repeat(2) { controller.pause().stop().start().resume(); settle() }
        assertEquals(latitude, map.googleMap.cameraPosition.target.latitude, 1e-6)
    }

    @Test
    fun closingTheMapAfterAResumeEndsItsHourlyUpdate() {
        // Counts live threads carrying the hourly timer's name. A java.util.Timer runs its tasks
        // on its own thread, which ends once the timer is cancelled.
        val hourly = { Thread.getAllStackTraces().keys.count { it.name == "Every 60 minutes timer activated" } }
        // Threads left from earlier tests may still be alive, so counts are compared with this
        // baseline.
        val before = hourly()
        val controller = mainController()
        settle()
        // A pause and resume cycle, after which destroy must still cancel the hourly timer.
        controller.pause().stop().start().resume()
        settle()
        controller.pause().stop().destroy()
        // The timer thread exits asynchronously after cancellation, so the count is polled back
        // down to the baseline.
        assertTrue(waitUntil { hourly() == before })
    }
}
