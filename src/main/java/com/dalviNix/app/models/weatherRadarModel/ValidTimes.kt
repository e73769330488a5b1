/*
 * Maps a JSON valid_times array to a nullable list of strings.
 */
package com.dalviNix.app.models.weatherRadarModel

import com.google.gson.annotations.SerializedName

data class ValidTimes(
    @SerializedName("valid_times") val validTimes: List<String>?
)
