/*
 * Gson model of one snowfall report for a zip code, state and county, extending BaseAlertModel.
 * Each text field defaults to an empty string and itemType defaults to 0.
 */
package com.dalviNix.app.models

import com.google.gson.annotations.SerializedName
import com.dalviNix.app.models.alerts.BaseAlertModel

/**
 * itemType has no SerializedName, so under Gson's default naming it matches a key named exactly
 * itemType.
 */
data class SnowfallResponse(
    @SerializedName("zipcode")
    val zipCode: String = "",
    @SerializedName("date_start")
    val dateStart: String = "",
    @SerializedName("date_end")
    val dateEnd: String = "",
    @SerializedName("date_range")
    val dateRange: String = "",
    @SerializedName("snowfall")
    val snowfall: String = "",
    @SerializedName("ice")
    val ice: String = "",
    @SerializedName("synopsis")
    val synopsis: String = "",
    @SerializedName("stateabbr")
    val stateAbbr: String = "",
    @SerializedName("county")
    val county: String = "",

    val itemType: Int = 0
): BaseAlertModel()
