/*
 * Adds an infix safety helper that runs a block on the activity's UI thread, skipping it if the
 * activity is destroyed.
 */
@file:JvmName("BaseActivityKt")

package com.dalviNix.app.base

import android.support.v7.app.AppCompatActivity

infix fun AppCompatActivity.safety(block: () -> Unit) {
    if (!isDestroyed) {
        runOnUiThread {
            if (!isDestroyed) {
                block.invoke()
            }
        }
    }
}
