/*
 * Describes one saved location with optional name and alias fields. `getCityFullName` chains the
 * `append` extension to join the city, a comma and the state abbreviation.
 */
package com.dalviNix.app.models

import com.dalviNix.app.extensions.append

class ZipcodeItem(
    var isHeader: Boolean = false,
    var firstname: String? = null,
    var lastname: String? = null,
    var aamAlias: String? = null,
    var zipcode: String,
    var stateabbr: String,
    var city: String,
    var timezone: String,
    var latitude: String,
    var county: String,
    var state: String,
    var longitude: String,
    var zipcode_name: String? = ""
) {

    fun getCityFullName() = city.append(", ").append(stateabbr)
}
