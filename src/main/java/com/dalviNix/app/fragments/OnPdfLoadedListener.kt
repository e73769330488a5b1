/*
 * Callback contract for a PDF load: failure, or success with the file name and whether it was
 * attached to a mail.
 */
package com.dalviNix.app.fragments

interface OnPdfLoadedListener {
    fun onPdfLoadedError()
    fun onPdfLoadedSuccess(fileName: String, isAttachedToMail: Boolean)
}
