/*
 * Stand-in for Crashlytics (com.crashlytics.android, not served here): the crash-report kit handed to
 * Fabric.with; there is no crash-report service here, so it reports nothing.
 */
package com.crashlytics.android

import io.fabric.sdk.android.Kit

class Crashlytics : Kit()
