/*
 * Application class with multidex support that starts Fabric with Crashlytics as soon as the app
 * process is created.
 */
package com.dalviNix.app

import android.support.multidex.MultiDexApplication

import com.crashlytics.android.Crashlytics

import io.fabric.sdk.android.Fabric

class App : MultiDexApplication() {

    override fun onCreate() {
        super.onCreate()
        Fabric.with(this, Crashlytics())
    }
}
