package com.dalviNix.app

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.preference.PreferenceManager
import com.dalviNix.app.activities.MainScreenActivity
import com.dalviNix.app.models.UserModel
import com.dalviNix.app.models.WeatherRadarStates
import com.dalviNix.app.models.WeatherRadarSettings
import com.facebook.soloader.SoLoader
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Base of the app's tests: one MockWebServer answers every service the app calls (the service
 * settings point at it before the app reads them), and the app's singletons start empty.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    companion object {
        val server: MockWebServer by lazy {
            MockWebServer().apply {
                start()
                val base = url("/").toString()
                System.setProperty("api.base.url", base + "api/MobileApp/")
                System.setProperty("observation.url", base + "api/observations")
                System.setProperty("livecast.image.url", base + "img/livecasting/")
                System.setProperty("regional.image.url", base + "img/regionalalerts/")
                System.setProperty("forecast.base.url", base + "batch")
                System.setProperty("radar.base.url", base + "radar")
            }
        }
    }

    /** Requests the server saw, in order. */
    val requests = CopyOnWriteArrayList<RecordedRequest>()
    private val routes = mutableMapOf<String, MockResponse>()

    val context get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUpApp() {
        SoLoader.setInTestMode()
        server.setDispatcher(object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                requests.add(request)
                val path = request.path.substringBefore('?')
                return routes.entries.firstOrNull { path.endsWith(it.key) }?.value ?: MockResponse().setResponseCode(404)
            }
        })
        with(UserModel.instance) {
            userId = null; userLogin = null; userPassword = null
            userZipCodes = null; userAlerts = null; currentPosition = null
        }
        WeatherRadarSettings.currentWeatherRadarConfig = WeatherRadarStates.CURRENT_RADAR
    }

    /** The user's zip codes in the app API's form: two in New York, one in Pennsylvania. */
    val zipCodesJson = """{"zipcode": [
        {"firstname": "Alice", "lastname": "Anders", "zipcode": "14201", "stateabbr": "NY", "city": "Buffalo", "timezone": "America/New_York", "latitude": "42.8966", "county": "Erie", "state": "New York", "longitude": "-78.8846"},
        {"firstname": "Alice", "lastname": "Anders", "zipcode": "13202", "stateabbr": "NY", "city": "Syracuse", "timezone": "America/New_York", "latitude": "43.041", "county": "Onondaga", "state": "New York", "longitude": "-76.1495"},
        {"firstname": "Alice", "lastname": "Anders", "zipcode": "16501", "stateabbr": "PA", "city": "Erie", "timezone": "America/New_York", "latitude": "42.1219", "county": "Erie", "state": "Pennsylvania", "longitude": "-80.089"}]}"""

    val alertCountJson = """{"regional_weather_alert_count": 3, "local_severe_alert_count": 1, "local_winter_alert_count": 2, "livecast_count": 4, "total_alert_count": 10}"""

    /** Answers requests whose path ends with [pathEnd] with [body]. */
    fun answer(pathEnd: String, body: String, code: Int = 200) {
        routes[pathEnd] = MockResponse().setResponseCode(code).setBody(body)
    }

    /** Answers requests whose path ends with [pathEnd] with [response] (e.g. a binary body). */
    fun answer(pathEnd: String, response: MockResponse) {
        routes[pathEnd] = response
    }

    fun requestsTo(pathEnd: String) = requests.filter { it.path.substringBefore('?').endsWith(pathEnd) }

    fun storeLogin(userId: String, zipCodes: String? = null) = PreferenceManager.getDefaultSharedPreferences(context).edit()
        .putString("UserPrefsID", userId).putString("UserPrefsLogin", "alice@example.com")
        .putString("UserPrefsPass", "alice-pass").putString("UserZipCodes", zipCodes).commit()

    /** Runs the main looper while background work goes on, until the condition holds or time is up. */
    fun waitUntil(millis: Long = 5_000, condition: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + millis
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            if (condition()) return true
            Thread.sleep(20)
        }
        return false
    }

    /** Lets queued work and replies settle. */
    fun settle() = waitUntil(500) { false }

    fun nextStarted(activity: Activity): Intent? = shadowOf(activity).nextStartedActivity

    /** Starts the main screen as the splash does for a stored login; the user's data is answered. */
    fun startMain(zipCodes: String = zipCodesJson, alertCount: String = alertCountJson): MainScreenActivity =
        mainController(zipCodes, alertCount).get()

    /** startMain with its controller, to pause, resume, recreate or close the screen as the system does. */
    fun mainController(zipCodes: String = zipCodesJson, alertCount: String = alertCountJson): ActivityController<MainScreenActivity> {
        storeLogin("101", zipCodes)
        answer("getZipcodes", zipCodesJson)
        answer("getAlertCount", alertCount)
        return Robolectric.buildActivity(MainScreenActivity::class.java).setup()
    }

    fun <T : Activity> start(cls: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(cls, intent).setup().get()
}
