/*
 * Gson model for a response whose "dates" key holds a list of strings.
 */
package com.dalviNix.app.models

import com.google.gson.annotations.SerializedName

data class SnowfallDatesResponse(
    @SerializedName("dates")
    val dates: List<String>
)
