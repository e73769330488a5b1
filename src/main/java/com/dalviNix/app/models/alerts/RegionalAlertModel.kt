/*
 * Gson-mapped regional alert whose text fields default to empty strings and whose numbers default
 * to zero; it inherits BaseAlertModel's header flag and date formatting.
 */
package com.dalviNix.app.models.alerts

data class RegionalAlertModel (

        val duration: String = "",
        val thealertheadline: String = "",
        val image: String = "",
        val county: String = "",
        val level: Int = 0,
        val accumulation: String = "",
        val start: String = "",
        val thealert: String = "",
        val expiry: String = "",
        val threat: String = "",
        var item_type: Int = 0

): BaseAlertModel()
