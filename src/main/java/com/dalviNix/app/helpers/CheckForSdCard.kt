/*
 * Reports whether external storage is currently in the mounted state.
 */
package com.dalviNix.app.helpers

import android.os.Environment

class CheckForSdCard {
    fun isSDCardPresent(): Boolean {
        return Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED
    }
}
