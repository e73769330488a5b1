/*
 * Stand-in for Fabric (io.fabric.sdk.android, not served here): Fabric.with starts the given kits. Crash
 * reporting has no service here, so it only logs which kits it was given.
 */
package io.fabric.sdk.android

import android.content.Context
import android.util.Log

/** A Fabric component, such as Crashlytics. */
abstract class Kit

object Fabric {
    @JvmStatic
    fun with(context: Context, vararg kits: Kit) {
        Log.i("Fabric", "Fabric.with(${context.packageName}): ${kits.joinToString { it.javaClass.simpleName }} not started, no crash-report service here")
    }
}
