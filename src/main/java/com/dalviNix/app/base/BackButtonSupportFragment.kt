/*
 * Declares a single back-press hook that implementers answer with a Boolean.
 */
package com.dalviNix.app.base

interface BackButtonSupportFragment {
    fun onBackPressed(): Boolean
}
