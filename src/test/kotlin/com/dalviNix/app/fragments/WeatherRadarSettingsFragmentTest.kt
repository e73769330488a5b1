/*
 * Checks the weather radar settings screen, which opens from the main screen's radar button. It
 * covers three things: the three radar switches behave as a single choice, the choices are kept
 * across a restart, and the switches still work after the activity is recreated.
 * WeatherRadarSettings holds process-wide state that every test reads and changes, so
 * resetSettings puts back the current-radar default after each test.
 */
package com.dalviNix.app.fragments

import android.view.View
import android.widget.Switch
import com.dalviNix.app.AppTest
import com.dalviNix.app.R
import com.dalviNix.app.activities.MainScreenActivity
import com.dalviNix.app.models.SubRadars
import com.dalviNix.app.models.WeatherRadarSettings
import com.dalviNix.app.models.WeatherRadarStates
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class WeatherRadarSettingsFragmentTest : AppTest() {

    /**
     * Order matters: checked reports the switches in this order, and turning the active one off
     * moves on to the next entry, wrapping from the last back to the first.
     */
    private val radarSwitches = listOf(R.id.vwCurrentRadarSwitch, R.id.vwFutureRadarSwitch, R.id.vwSurfaceTemperatureSwitch)

    /** The settings are process-wide: later tests start from the defaults again. */
    @After
    fun resetSettings() = WeatherRadarSettings.fromJson(Pair("\"CURRENT_RADAR\"", "[]"))

    /**
     * Calls settle after starting and after the click, so each lookup sees the screen that the
     * previous step produced.
     */
    private fun openSettings(): MainScreenActivity {
        val main = startMain()
        settle()
        main.findViewById<View>(R.id.radarButton).performClick()
        settle()
        return main
    }

    private fun checked(main: MainScreenActivity, ids: List<Int>) = ids.map { main.findViewById<Switch>(it).isChecked }

    @Test
    fun futureRadarTurnsCurrentRadarOffAndTurningTheActiveOneOffMovesOn() {
        val main = openSettings()
        // Current radar is on at the start, matching the default that resetSettings writes.
        assertEquals(listOf(true, false, false), checked(main, radarSwitches))
        main.findViewById<Switch>(R.id.vwFutureRadarSwitch).performClick()
        assertEquals(listOf(false, true, false), checked(main, radarSwitches))
        assertEquals(WeatherRadarStates.FUTURE_RADAR, WeatherRadarSettings.currentWeatherRadarConfig)
        // The new choice's product instances are fetched at once.
        assertTrue(waitUntil { requestsTo("C39-0x0309-0/Mask1-Mercator.json").isNotEmpty() })
        // Switching the active radar off moves to the next one: future, surface temperature, current.
        main.findViewById<Switch>(R.id.vwFutureRadarSwitch).performClick()
        assertEquals(listOf(false, false, true), checked(main, radarSwitches))
        main.findViewById<Switch>(R.id.vwSurfaceTemperatureSwitch).performClick()
        assertEquals(listOf(true, false, false), checked(main, radarSwitches))
        assertEquals(WeatherRadarStates.CURRENT_RADAR, WeatherRadarSettings.currentWeatherRadarConfig)
    }

    @Test
    fun choicesAreSavedOnLeavingAndLoadedAtTheNextStart() {
        val main = openSettings()
        main.findViewById<Switch>(R.id.vwSurfaceTemperatureSwitch).performClick()
        main.findViewById<Switch>(R.id.trafficCamerasSwitch).performClick()
        // Two clicks leave current observations as it began, which is off, as the assert below
        // checks.
        main.findViewById<Switch>(R.id.currentObservationsSwitch).performClick()
        main.findViewById<Switch>(R.id.currentObservationsSwitch).performClick()
        assertTrue(WeatherRadarSettings.isSubRadarEnabled(SubRadars.TRAFFIC_CAMERAS))
        assertFalse(WeatherRadarSettings.isSubRadarEnabled(SubRadars.CURRENT_OBSERVATIONS))
        // Leaving returns to WeatherMapFragment, and that is when the choices are saved.
        main.findViewById<View>(R.id.leftNavBarButton).performClick()
        settle()
        assertTrue(main.fragmentManager.findFragmentById(R.id.main_root_layout) is WeatherMapFragment)

        // A new process starts with nothing chosen in memory.
        WeatherRadarSettings.fromJson(Pair("\"CURRENT_RADAR\"", "[]"))
        WeatherRadarSettings.currentWeatherRadarConfig = null
        val next = openSettings()
        assertEquals(listOf(false, false, true), checked(next, radarSwitches))
        assertEquals(listOf(true, false, false, false), checked(next, listOf(R.id.trafficCamerasSwitch, R.id.trafficConditionsSwitch,
            R.id.currentObservationsSwitch, R.id.monitoringLocationsSwitch)))
    }

    @Test
    fun afterRecreationTheSwitchesStillChooseTheRadar() {
        val controller = mainController()
        settle()
        controller.get().findViewById<View>(R.id.radarButton).performClick()
        settle()
        // recreate() replaces the activity, and clicks in the new instance must still change the
        // shared setting.
        val main = controller.recreate().get()
        main.findViewById<Switch>(R.id.vwFutureRadarSwitch).performClick()
        assertEquals(WeatherRadarStates.FUTURE_RADAR, WeatherRadarSettings.currentWeatherRadarConfig)
    }
}
