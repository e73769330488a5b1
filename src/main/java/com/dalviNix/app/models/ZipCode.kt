/*
 * Wraps the user's saved zip codes and default location, and turns the list into display labels or
 * into a separate copy of the list. Both methods treat a null list as empty and return an empty
 * result for it.
 */
package com.dalviNix.app.models

import android.text.Spanned
import com.google.gson.annotations.SerializedName
import com.dalviNix.app.extensions.fromHtml

class ZipCode(
    val zipcode: List<ZipcodeItem>?, @SerializedName("default_location") val defaultLocation: ZipcodeItem?
) {

    fun getZipCodeNames(): Array<Spanned> {
        val zipCodeList = mutableListOf<Spanned>()
        if (zipcode != null) {
            for (zipcodeItem in zipcode) {
                // A stored name is used as given; otherwise the label is built from city, state
                // abbreviation and zip, e.g. "Austin, TX - 78701". Either text is passed through
                // `fromHtml`.
                val zipcodeName = zipcodeItem.zipcode_name
                if (zipcodeName == null) {
                    zipCodeList.add(fromHtml(zipcodeItem.city + ", " + zipcodeItem.stateabbr + " - " + zipcodeItem.zipcode))
                } else {
                    zipCodeList.add(fromHtml(zipcodeName))
                }
            }
        }
        return zipCodeList.toTypedArray()
    }

    /**
     * Returns a new mutable list, so callers can change it without affecting `zipcode`.
     */
    fun getZipCodes(): List<ZipcodeItem> {
        val zipCodeList = mutableListOf<ZipcodeItem>()
        if (zipcode != null) {
            for (zipcodeItem in zipcode) {
                zipCodeList.add(zipcodeItem)
            }
        }
        return zipCodeList
    }
}
