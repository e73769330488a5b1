/*
 * Checks the radar animation and its helpers. The main test serves radar timestamps, a coordinate
 * transform reply and PNG frames from the test server. It then plays the animation and checks the
 * requests, the saved frame files, the overlays and the speed, pause and stop controls. The
 * transform service sits at a fixed outside host, so each test routes plain HTTP through the test
 * server as a JVM proxy and afterwards restores the earlier proxy properties. Other tests cover
 * cancelling the timer when the map is left, failed downloads, the EPSG:3857 conversion and
 * releasing animated progress bars.
 */
package com.dalviNix.app.fragments

import org.junit.Assert.assertFalse
import com.dalviNix.app.extensions.progressWithAnimation
import com.dalviNix.app.extensions.convertToEPSG3857
import android.widget.ProgressBar
import android.view.View
import android.widget.TextView
import com.dalviNix.app.AppTest
import com.dalviNix.app.R
import com.dalviNix.app.activities.MainScreenActivity
import com.dalviNix.app.helpers.FileUtils
import com.dalviNix.app.models.weatherRadarModel.VelocityWeatherRadarTimestamps
import com.dalviNix.app.network.WeatherRadarLayer
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng
import okhttp3.HttpUrl
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.SocketPolicy
import okio.Buffer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.Timer
import java.util.TimerTask
import javax.imageio.ImageIO

/** A PNG the radar service or the camera images could send: by default a mostly clear one with a green dot. */
fun pngBody(image: BufferedImage = BufferedImage(8, 8, BufferedImage.TYPE_INT_ARGB).apply { setRGB(2, 2, 0x7f00ff00) }): Buffer =
    Buffer().write(ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray())

/** What the Google Maps stand-in keeps (markers, tileOverlays, groundOverlays). */
fun GoogleMap.kept(name: String) = javaClass.getDeclaredField(name).apply { isAccessible = true }.get(this) as List<*>

class RadarAnimationTest : AppTest() {

    // Captured when the test instance is built, before the Before step changes them. This lets the
    // After step restore each property, or clear it if it was unset.
    private val proxy = listOf("http.proxyHost", "http.proxyPort").associateWith { System.getProperty(it) }

    @Before
    fun routeTheTransformServiceHere() {
        // The transform URL is fixed (http://epsg.io/trans); the JVM's proxy setting brings it here.
        System.setProperty("http.proxyHost", server.hostName)
        System.setProperty("http.proxyPort", server.port.toString())
        // The timestamps are static and outlive a test. Clearing them makes the waits below see
        // this test's own load.
        VelocityWeatherRadarTimestamps.allTimeStamps = null
    }

    @After
    fun restoreProxy() = proxy.forEach { (key, value) -> if (value == null) System.clearProperty(key) else System.setProperty(key, value) }

    @Test
    fun playDownloadsTheFramesAndAnimatesThemUntilStopped() {
        // The timestamps arrive newest first, while the saved frames and playback below are in
        // time order.
        answer(".json", """[{"time": "2026-12-17T10:10:00Z", "created": "2026-12-17T10:11:40Z"},
            {"time": "2026-12-17T10:05:00Z", "created": "2026-12-17T10:06:40Z"},
            {"time": "2026-12-17T10:00:00Z", "created": "2026-12-17T10:01:40Z"}]""")
        // MockWebServer records a proxy request's absolute URI as the path "/".
        answer("/", """[{"x": "-8817000.5", "y": "5236000.25"}, {"x": "-8743000.5", "y": "5349000.25"}]""")
        answer("Mask1-Mercator", MockResponse().setBody(pngBody()))
        val main = startMain()
        val map = main.fragmentManager.findFragmentById(R.id.main_root_layout) as WeatherMapFragment
        assertTrue(waitUntil { VelocityWeatherRadarTimestamps.allTimeStamps != null })
        val frameText = main.findViewById<TextView>(R.id.animation_frameText)
        val controls = main.findViewById<View>(R.id.weatherMap_animationControls)
        main.findViewById<View>(R.id.playButton).performClick()

        assertTrue(waitUntil { frameText.text.isNotEmpty() })
        // Through a proxy the request line holds the absolute URL, so its second space-separated
        // field is parsed as the whole transform URL.
        val transform = HttpUrl.parse(requests.first { it.requestLine.contains(" http://epsg.io/trans?") }.requestLine.split(' ')[1])!!
        // The transform converts longitude and latitude (4326) into Web Mercator (3857).
        assertEquals("4326" to "3857", transform.queryParameter("s_srs") to transform.queryParameter("t_srs"))
        // Both points go in one call, separated by a semicolon.
        assertEquals(2, transform.queryParameter("data")!!.split(';').size)
        val frame = requestsTo("Mask1-Mercator").last().requestUrl
        // The frame box is the two transformed points in order: x and y of the first, then x and y
        // of the second.
        assertEquals("-8817000.5,5236000.25,-8743000.5,5349000.25", frame.queryParameter("BBOX"))
        // There is one file per timestamp, named by its time with the colons turned into
        // underscores and given an upper-case PNG extension.
        assertEquals(listOf("2026-12-17T10_00_00Z.PNG", "2026-12-17T10_05_00Z.PNG", "2026-12-17T10_10_00Z.PNG"),
            File(main.filesDir, "atlases/CURRENT_RADAR").list()!!.sorted())
        // Frames play in time order, whatever order the folder lists them in.
        assertEquals(listOf("10_00_00Z.PNG", "10_10_00Z.PNG"), listOf(0, 2).map { FileUtils(main).getImageFromStorage(it)!!.second.takeLast(13) })
        // While playing, the frames are shown as a single ground overlay instead of the radar tile
        // overlay.
        assertEquals(1, map.googleMap.kept("groundOverlays").size)
        assertEquals(0, map.googleMap.kept("tileOverlays").size)
        val first = frameText.text.toString()
        // The frame label changing with no further input shows that the animation advances by
        // itself.
        assertTrue(waitUntil { frameText.text.isNotEmpty() && frameText.text.toString() != first })

        main.findViewById<View>(R.id.animation_plus).performClick()
        // One plus step gives the speed_2 label, and two minus steps from there give speed_05.
        assertTrue(waitUntil { main.findViewById<TextView>(R.id.animation_speedText).text == main.getString(R.string.speed_2) })
        main.findViewById<View>(R.id.animation_minus).performClick()
        main.findViewById<View>(R.id.animation_minus).performClick()
        assertTrue(waitUntil { main.findViewById<TextView>(R.id.animation_speedText).text == main.getString(R.string.speed_05) })
        main.findViewById<View>(R.id.animation_pause).performClick()
        settle()
        val paused = frameText.text.toString()
        // The condition never holds, so this waits the full second, time enough for the label to
        // move if frames were still advancing.
        waitUntil(1_000) { false }
        assertEquals(paused, frameText.text.toString())

        // Tapping play during playback stops it: the controls hide, the ground overlay goes and
        // one tile overlay returns.
        main.findViewById<View>(R.id.playButton).performClick()
        assertTrue(waitUntil { controls.visibility != View.VISIBLE })
        assertEquals(0, map.googleMap.kept("groundOverlays").size)
        assertEquals(1, map.googleMap.kept("tileOverlays").size)

        // A camera move ends a playing animation the same way.
        main.findViewById<View>(R.id.playButton).performClick()
        assertTrue(waitUntil { controls.visibility == View.VISIBLE })
        map.googleMap.moveCamera(CameraUpdateFactory.newLatLng(LatLng(43.0, -78.0)))
        assertTrue(waitUntil { controls.visibility != View.VISIBLE })
        // Stopping through a camera move also leaves exactly one tile overlay.
        assertEquals(1, map.googleMap.kept("tileOverlays").size)
    }

    @Test
    fun leavingTheMapEndsTheAnimationTicks() {
        val main = startMain()
        val map = main.fragmentManager.findFragmentById(R.id.main_root_layout) as WeatherMapFragment
        // The timer is private inside the speed manager, so reflection reaches it. The same Timer
        // object is then probed after the map is gone.
        val speed = WeatherMapFragment::class.java.getDeclaredField("mapSpeedManager").apply { isAccessible = true }.get(map)
        val timer = speed.javaClass.getDeclaredField("timer").apply { isAccessible = true }.get(speed) as Timer
        // Opening a sidebar group cell replaces the map, which detaches the fragment.
        main.clickOnGroupCell(1)
        assertTrue(waitUntil { !map.isAdded })
        // A cancelled timer takes no more tasks.
        assertThrows(IllegalStateException::class.java) { timer.schedule(object : TimerTask() { override fun run() {} }, 0) }
    }

    @Test
    fun aFailedFrameDownloadEndsTheLoading() {
        answer(".json", """[{"time": "2026-12-17T10:00:00Z", "created": "2026-12-17T10:01:40Z"}]""")
        answer("/", """[{"x": "-8817000.5", "y": "5236000.25"}, {"x": "-8743000.5", "y": "5349000.25"}]""")
        // The frame request is read and then the connection drops, so the frame download fails.
        answer("Mask1-Mercator", MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST))
        val main = startMain()
        assertTrue(waitUntil { VelocityWeatherRadarTimestamps.allTimeStamps != null })
        main.findViewById<View>(R.id.playButton).performClick()
        // The bottom progress bar shows right after the tap, before the failure ends the loading.
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.bottomProgressBar).visibility)
        assertTrue(waitUntil { main.findViewById<View>(R.id.bottomProgressBar).visibility != View.VISIBLE })
        // After the failure, play is offered again.
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.playButton).visibility)
    }

    @Test
    fun aFailedProductRequestReachesOnFail() {
        answer(".json", MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST))
        var failure: Throwable? = null
        // The success callback does nothing. The failure callback stores the error and returns it
        // unchanged.
        WeatherRadarLayer().requestProductInstance({}, { failure = it; it }, false)
        assertTrue(waitUntil { failure != null })
    }

    @Test
    fun webMercatorNorthingIsOnTheSphere() = assertEquals(5621521.49, LatLng(45.0, 0.0).convertToEPSG3857().y, 1.0)

    @Test
    fun progressBarIsLetGoWhenItsAnimationEnds() {
        // Starts an animated change of progress to 40, which settle runs to its end.
        val bar = ProgressBar(context).apply { progressWithAnimation(40) }
        settle()
        // animatedElts is a top-level property of the extensions file. It is read as a static
        // field of the ProgressBarExtensionsKt class with a null receiver.
        val kept = Class.forName("com.dalviNix.app.extensions.ProgressBarExtensionsKt").getDeclaredField("animatedElts")
        // A bar whose animation has ended must no longer be a key of that map.
        assertFalse((kept.apply { isAccessible = true }.get(null) as Map<*, *>).containsKey(bar))
    }
}
