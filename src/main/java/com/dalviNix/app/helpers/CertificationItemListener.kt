/*
 * Callbacks that hand over a certification's date and zip code for emailing or viewing it.
 */
package com.dalviNix.app.helpers

interface CertificationItemListener {
    fun onEmailCertificationClicked(date: String, zipCode: String)
    fun onViewCertificationClicked(date: String, zipCode: String)
}
