/*
 * Persists the shared user model's login data and zip codes, along with the radar settings, to the
 * app's default SharedPreferences, and loads them back into those shared objects. Save methods
 * write the current in-memory values, and load methods overwrite them. Zip codes are stored as
 * Gson JSON. Radar settings are stored as two strings that WeatherRadarSettings produces and
 * consumes.
 */
package com.dalviNix.app.repositories

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.dalviNix.app.models.UserModel
import com.dalviNix.app.models.WeatherRadarSettings
import com.dalviNix.app.models.ZipCode

object UserPreferenceRepository {

    private const val PREF_USER_LOGIN = "UserPrefsLogin"
    private const val PREF_USER_PASS = "UserPrefsPass"
    private const val PREF_USER_ID = "UserPrefsID"
    private const val PREF_USER_RADAR_CONFIG = "UserPrefsMainRadarConfig"
    private const val PREF_USER_ENABLE_SUB_RADARS = "UserPrefsEnabledSubRadars"
    private const val PREF_USER_ZIPCODES = "UserZipCodes"

    /**
     * Shared singleton that is both the source for saves and the target for loads.
     */
    private val userData = UserModel.instance

    /**
     * SHARED PREFERENCES
     */

    fun saveUserLoginData(context: Context) {
        // Each put uses its own editor and apply(), so the three writes are committed
        // asynchronously and separately.
        sharedPreferences(context).edit().putString(PREF_USER_LOGIN, userData.userLogin).apply()
        sharedPreferences(context).edit().putString(PREF_USER_PASS, userData.userPassword).apply()
        sharedPreferences(context).edit().putString(PREF_USER_ID, userData.userId).apply()
    }


    /**
     * Any key that was never saved loads as null and replaces the in-memory value.
     */
    fun loadUserLoginData(context: Context) {
        userData.userLogin =
                sharedPreferences(context).getString(PREF_USER_LOGIN, null)
        userData.userPassword =
                sharedPreferences(context).getString(PREF_USER_PASS, null)
        userData.userId =
                sharedPreferences(context).getString(PREF_USER_ID, null)
    }

    fun loadUserZipCodes(context: Context) {
        val json = sharedPreferences(context).getString(PREF_USER_ZIPCODES, null)
        // Gson returns null for a null JSON string, so with nothing saved the zip codes become
        // null.
        val type = object : TypeToken<ZipCode>() {}.type
        userData.userZipCodes = Gson().fromJson(json, type)
    }

    fun saveUserZipCodes(context: Context) {
        val type = object : TypeToken<ZipCode>() {}.type
        val json = Gson().toJson(userData.userZipCodes, type)
        sharedPreferences(context).edit().putString(PREF_USER_ZIPCODES, json).apply()
    }

    /**
     * first holds the main radar config and second the enabled sub-radars, matching the order
     * loadRadarSettings rebuilds.
     */
    fun saveRadarSettings(context: Context) {
        val userRadarSettings = WeatherRadarSettings.toJson()
        sharedPreferences(context).edit().putString(PREF_USER_RADAR_CONFIG, userRadarSettings.first).apply()
        sharedPreferences(context).edit().putString(PREF_USER_ENABLE_SUB_RADARS, userRadarSettings.second).apply()
    }

    fun loadRadarSettings(context: Context) {
        val mainWeatherRadarConfig = sharedPreferences(context).getString(PREF_USER_RADAR_CONFIG, null)
        val enabledSubRadars = sharedPreferences(context).getString(PREF_USER_ENABLE_SUB_RADARS, null)
        // Missing keys are passed on as nulls; fromJson decides how to handle them.
        WeatherRadarSettings.fromJson(Pair(mainWeatherRadarConfig, enabledSubRadars))
    }

    /**
     * clear() removes every key in the default preferences, including radar settings and zip
     * codes, not only the login data.
     */
    fun clearUserLoginData(context: Context) {
        sharedPreferences(context).edit().clear().apply()
    }

    /**
     * All reads and writes here go through the default preferences file for the given context.
     */
    private fun sharedPreferences(context: Context): SharedPreferences {
        return PreferenceManager.getDefaultSharedPreferences(context)
    }
}
