/*
 * Holds the selected product code and product configuration code, mapped to same-named JSON keys.
 */
package com.dalviNix.app.models

import com.google.gson.annotations.SerializedName

data class RadarConfigurationClass(@SerializedName("selectedProductCode") val selectedProductCode: String,@SerializedName("productConfigurationCode") val productConfigurationCode: String)
