/*
 * Downloads a file and reports back once: a background thread fetches the link into the truewx
 * folder, then one listener callback is posted to the main thread, success with the file name or
 * error.
 */
package com.dalviNix.app.helpers

import android.content.Context
import android.os.Environment
import android.os.Handler
import android.os.Looper
import com.dalviNix.app.fragments.OnPdfLoadedListener
import java.io.File
import java.net.HttpURLConnection
import java.net.URL

/**
 * Downloads the file at link into external storage truewx/ on a background thread, then reports
 * the file name (or the failure) to the listener on the main thread.
 */
class DownloadTask(context: Context, private val link: String, private val isAttachedToMail: Boolean,
                   private val listener: OnPdfLoadedListener) {

    /**
     * Every listener call is posted through this handler, so the listener always runs on the main
     * thread, never on the download thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    init {
        // The download starts in the constructor, so creating a DownloadTask is enough to start
        // it, and the task offers no way to cancel it.
        Thread({ download() }, "DownloadTask").start()
    }

    private fun download() {
        // The name is the last path segment with any query removed; a link ending in
        // /reports/day.pdf?v=2 saves day.pdf, and a file already there under that name is
        // overwritten.
        val fileName = link.substringAfterLast('/').substringBefore('?')
        try {
            if (!CheckForSdCard().isSDCardPresent()) throw IllegalStateException("No external storage")
            val folder = File(Environment.getExternalStorageDirectory().toString() + "/truewx")
            if (!folder.exists()) folder.mkdirs()
            val connection = URL(link).openConnection() as HttpURLConnection
            try {
                // Any status but 200, like a missing card or an I/O failure, falls through to the
                // catch and ends in onPdfLoadedError.
                if (connection.responseCode != HttpURLConnection.HTTP_OK) throw IllegalStateException("HTTP ${connection.responseCode}")
                connection.inputStream.use { input -> File(folder, fileName).outputStream().use { input.copyTo(it) } }
            } finally {
                connection.disconnect()
            }
            mainHandler.post { listener.onPdfLoadedSuccess(fileName, isAttachedToMail) }
        } catch (e: Exception) {
            e.printStackTrace()
            mainHandler.post { listener.onPdfLoadedError() }
        }
    }
}
