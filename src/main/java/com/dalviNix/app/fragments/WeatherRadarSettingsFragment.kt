/*
 * Shows a settings screen with three weather radar mode switches, of which one is kept selected,
 * and four separate sub-radar toggles, all reading and writing the shared WeatherRadarSettings
 * state. onViewCreated first sets each switch from that state and only then attaches listeners.
 * Each listener changes the shared state and re-runs the matching setup method so the switches
 * show the result. The settings are saved through UserPreferenceRepository whenever the fragment
 * stops, and the support action bar is hidden while the fragment is resumed and shown again on
 * stop.
 */
package com.dalviNix.app.fragments

import android.net.Uri
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.Switch

import com.dalviNix.app.R
import com.dalviNix.app.base.BaseFragment
import com.dalviNix.app.models.SubRadars
import com.dalviNix.app.models.WeatherRadarSettings
import com.dalviNix.app.models.WeatherRadarStates
import com.dalviNix.app.network.WeatherRadarLayer
import com.dalviNix.app.repositories.UserPreferenceRepository

import org.jetbrains.anko.sdk25.coroutines.onCheckedChange

class WeatherRadarSettingsFragment : BaseFragment() {

    private var mListener: OnFragmentInteractionListener? = null

    /**
     * Copy of the shared radar mode taken when the fragment is created. The weather listeners
     * compare against it to tell whether the switch being turned off held the active mode, then
     * refresh it after each change.
     */
    private var currentWeatherRadarSetting: WeatherRadarStates? = WeatherRadarSettings.currentWeatherRadarConfig

    override fun onCreateView(
            inflater: LayoutInflater?,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater?.inflate(R.layout.fragment_weather_radar_settings, container, false)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Switch states are set before any listener is attached, so this first sync does not run
        // the handlers.
        setupWeatherSwitchers()
        setupSubRadarsSwitchers()
        setupWeatherSwitchersListeners()
        setupSubRadarsSwitchersListeners()
        setupToolbarListeners()
    }

    override fun onResume() {
        super.onResume()
        print("")
        (activity as? AppCompatActivity)?.supportActionBar?.hide()
    }

    override fun onStop() {
        super.onStop()
        // Saving on every stop means leaving the screen keeps the changes without a separate save
        // action.
        UserPreferenceRepository.saveRadarSettings(activity!!)
        (activity as? AppCompatActivity)?.supportActionBar?.show()
    }

    override fun onDetach() {
        super.onDetach()
        mListener = null
    }

    private fun setupWeatherSwitchers() {
        // Reads the field once into a local. A null mode leaves all three switches unchecked.
        val currentWeatherRadarSetting: WeatherRadarStates? = currentWeatherRadarSetting
        val vwCurrentSwitcher = view!!.findViewById<Switch>(R.id.vwCurrentRadarSwitch)
        vwCurrentSwitcher.isChecked = currentWeatherRadarSetting == WeatherRadarStates.CURRENT_RADAR
        val vwFutureSwitcher = view!!.findViewById<Switch>(R.id.vwFutureRadarSwitch)
        vwFutureSwitcher.isChecked = currentWeatherRadarSetting == WeatherRadarStates.FUTURE_RADAR
        val vwSurfaceTemperatureSwitcher = view!!.findViewById<Switch>(R.id.vwSurfaceTemperatureSwitch)
        vwSurfaceTemperatureSwitcher.isChecked = currentWeatherRadarSetting == WeatherRadarStates.SURFACE_TEMPERATURE
        // Called with empty callbacks. Because every weather listener re-runs this method, the
        // request is made again after each toggle.
        WeatherRadarLayer().requestProductInstance({}, {}, true)
    } //setup all

    private fun setupWeatherSwitchersListeners() {
        val vwCurrentSwitcher = view!!.findViewById<Switch>(R.id.vwCurrentRadarSwitch)
        // Turning off the switch of the active mode moves the mode along the cycle current, then
        // future, then surface temperature, then current again, so one switch always ends up
        // checked. For example, with mode CURRENT_RADAR, unchecking this switch sets FUTURE_RADAR,
        // stores it in the field and resyncs. The resync then checks the future switch, which
        // fires its listener with isChecked true, and that only sets FUTURE_RADAR again.
        vwCurrentSwitcher.onCheckedChange { _, isChecked: Boolean ->
            if (isChecked) {
                WeatherRadarSettings.currentWeatherRadarConfig = WeatherRadarStates.CURRENT_RADAR
            } else {
                // This only applies when this switch held the active mode. An uncheck event that
                // comes from a resync finds the field already updated and leaves the mode alone.
                if (this@WeatherRadarSettingsFragment.currentWeatherRadarSetting == WeatherRadarStates.CURRENT_RADAR) {
                    WeatherRadarSettings.currentWeatherRadarConfig = WeatherRadarStates.FUTURE_RADAR
                }
            }
            this@WeatherRadarSettingsFragment.currentWeatherRadarSetting = WeatherRadarSettings.currentWeatherRadarConfig
            this@WeatherRadarSettingsFragment.setupWeatherSwitchers()

        }

        val vwFutureSwitcher = view!!.findViewById<Switch>(R.id.vwFutureRadarSwitch)
        vwFutureSwitcher.onCheckedChange { _, isChecked: Boolean ->
            if (isChecked) {
                WeatherRadarSettings.currentWeatherRadarConfig = WeatherRadarStates.FUTURE_RADAR
            } else {
                if (this@WeatherRadarSettingsFragment.currentWeatherRadarSetting == WeatherRadarStates.FUTURE_RADAR) {
                    WeatherRadarSettings.currentWeatherRadarConfig = WeatherRadarStates.SURFACE_TEMPERATURE
                }
            }
            this@WeatherRadarSettingsFragment.currentWeatherRadarSetting = WeatherRadarSettings.currentWeatherRadarConfig
            this@WeatherRadarSettingsFragment.setupWeatherSwitchers()
        }

        val vwSurfaceTemperatureSwitcher = view!!.findViewById<Switch>(R.id.vwSurfaceTemperatureSwitch)
        vwSurfaceTemperatureSwitcher.onCheckedChange { _, isChecked: Boolean ->
            if (isChecked) {
                WeatherRadarSettings.currentWeatherRadarConfig = WeatherRadarStates.SURFACE_TEMPERATURE
            } else {
                if (this@WeatherRadarSettingsFragment.currentWeatherRadarSetting == WeatherRadarStates.SURFACE_TEMPERATURE) {
                    WeatherRadarSettings.currentWeatherRadarConfig = WeatherRadarStates.CURRENT_RADAR
                }
            }
            this@WeatherRadarSettingsFragment.currentWeatherRadarSetting = WeatherRadarSettings.currentWeatherRadarConfig
            this@WeatherRadarSettingsFragment.setupWeatherSwitchers()
        }
    } //listeners

    private fun setupSubRadarsSwitchers() {
        val switchers: Array<Switch> = arrayOf(
                view!!.findViewById(R.id.trafficCamerasSwitch),
                view!!.findViewById(R.id.trafficConditionsSwitch),
                view!!.findViewById(R.id.currentObservationsSwitch),
                view!!.findViewById(R.id.monitoringLocationsSwitch)
        )
        for (switcher in switchers) {
            // Each switch is matched to SubRadars entries whose idx_name equals the switch's view
            // tag. With no match the switch is left as it is, and with several matches the last
            // one decides.
            val radars = SubRadars.values().filter { it.idx_name == switcher.tag.toString() }
            for (radar in radars) {
                switcher.isChecked = WeatherRadarSettings.isSubRadarEnabled(radar)
            }
        }
    } //setup all

    private fun setupSubRadarsSwitchersListeners() {
        val switchers: Array<Switch> = arrayOf(
                view!!.findViewById(R.id.trafficCamerasSwitch),
                view!!.findViewById(R.id.trafficConditionsSwitch),
                view!!.findViewById(R.id.currentObservationsSwitch),
                view!!.findViewById(R.id.monitoringLocationsSwitch)
        )
        for (switcher in switchers) {
            // A click listener is used rather than a checked-change listener, so setting isChecked
            // programmatically in setupSubRadarsSwitchers does not toggle the state a second time.
            // Each click flips the stored state and then resyncs the switch from it.
            switcher.setOnClickListener {
                val radars = SubRadars.values().filter { it.idx_name == switcher.tag.toString() }
                for (radar in radars) {
                    WeatherRadarSettings.subRadarChangeState(radar)
                }
                this.setupSubRadarsSwitchers()
            }
        }
    } //listeners

    private fun setupToolbarListeners() {
        val vwLeftButton = view!!.findViewById<ImageButton>(R.id.leftNavBarButton)
        vwLeftButton.setOnClickListener {
            // The left toolbar button acts like the system back button for the hosting activity.
            activity!!.onBackPressed()
        }
        val vwRightButton = view!!.findViewById<ImageButton>(R.id.rightNavBarButton)
        vwRightButton.setOnClickListener {
            print("right button tapped")
        }

    }

    interface OnFragmentInteractionListener {
        fun onFragmentInteraction(uri: Uri)
    }
}
