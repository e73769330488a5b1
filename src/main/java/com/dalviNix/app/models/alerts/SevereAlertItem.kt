/*
 * Describes one severe-weather alert read from JSON with Gson; `SerializedName` maps snake_case
 * keys, and the other fields match keys by name. Hail, lightning, flooding, tornado and wind
 * threat each have a synopsis and a confidence value.
 */
package com.dalviNix.app.models.alerts

import com.google.gson.annotations.SerializedName

/**
 * Only the per-hazard synopses are nullable. Every other field defaults to an empty string, so
 * callers must null-check only the synopses.
 */
data class SevereAlertItem(
    @SerializedName("hail_synopsis") val hailSynopsis: String? = null,
    @SerializedName("lightning_synopsis") val lightningSynopsis: String? = null,
    val accumulation: String = "",
    val start: String = "",
    @SerializedName("windthreat_confidence") val windthreatConfidence: String = "",
    @SerializedName("flooding_synopsis") val floodingSynopsis: String? = null,
    @SerializedName("hail_confidence") val hailConfidence: String = "",
    val synopsis: String = "",
    val type: String = "",
    val duration: String = "",
    @SerializedName("flooding_confidence") val floodingConfidence: String = "",
    @SerializedName("tornado_synopsis") val tornadoSynopsis: String? = null,
    val expire: String = "",
    @SerializedName("windthreat_synopsis") val windthreatSynopsis: String? = null,
    @SerializedName("lightning_confidence") val lightningConfidence: String = "",
    @SerializedName("tornado_confidence") val tornadoConfidence: String = ""
) : BaseAlertModel()
