/*
 * Keeps the app-wide radar choice and the set of enabled sub-radars, and converts both to and from
 * a pair of JSON strings with Gson. A config set at runtime overrides the one loaded by
 * `fromJson`, and `toJson` writes that effective config. `fromJson` applies only when both strings
 * are present, so a pair with either half missing leaves the current state unchanged.
 */
package com.dalviNix.app.models

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken

object WeatherRadarSettings {
    @SerializedName("mainRadarConfig")
    private var loadedRadarConfig: WeatherRadarStates = WeatherRadarStates.CURRENT_RADAR

    @SerializedName("enabledSubRadars")
    private var enabledSubRadars = mutableSetOf<SubRadars>()

    /**
     * Null means use the loaded config, so assigning null makes the getter fall back to
     * `loadedRadarConfig`.
     */
    var currentWeatherRadarConfig: WeatherRadarStates? = null
        get() {
            return if (field == null) {
                loadedRadarConfig
            } else {
                field
            }
        }

    /**
     * Toggles membership, so a second call with the same sub-radar turns it off again.
     */
    fun subRadarChangeState(subRadar: SubRadars) {
        if (enabledSubRadars.contains(subRadar)) {
            enabledSubRadars.remove(subRadar)
        } else {
            enabledSubRadars.add(subRadar)
        }
    }

    fun isSubRadarEnabled(subRadar: SubRadars): Boolean {
        return subRadar in enabledSubRadars
    }

    fun getEnabledSubRadars() = enabledSubRadars.toTypedArray()

    fun toJson(): Pair<String?, String?> {
        val jsonCurrentWeatherRadarConfig = Gson().toJson(currentWeatherRadarConfig)
        val jsonEnabledSubRadars = Gson().toJson(enabledSubRadars)

        return Pair(jsonCurrentWeatherRadarConfig, jsonEnabledSubRadars)
    }

    fun fromJson(data: Pair<String?, String?>) {
        if (data.first != null && data.second != null) {
            data.first?.let {
                val jsonCurrentWeatherRadarConfig = Gson().fromJson<WeatherRadarStates>(it, object : TypeToken<WeatherRadarStates>() {}.type)
                loadedRadarConfig = jsonCurrentWeatherRadarConfig
            }

            data.second?.let {
                // Replaces the whole set with the parsed one instead of merging it with the
                // current contents.
                enabledSubRadars = Gson().fromJson(it, object : TypeToken<MutableSet<SubRadars>>() {}.type)
            }
        }
    }
}
