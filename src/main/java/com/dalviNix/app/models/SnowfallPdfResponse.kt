/*
 * Gson model mapping the "file" and "status" keys of a response.
 */
package com.dalviNix.app.models

import com.google.gson.annotations.SerializedName

data class SnowfallPdfResponse(
    @SerializedName("file")
    val filePath: String,
    @SerializedName("status")
    val status: String
)
