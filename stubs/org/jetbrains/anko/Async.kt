/*
 * Stand-in for Anko (org.jetbrains.anko, not served here): doAsync runs a task on a background thread (an
 * exception is printed, not thrown); runOnUiThread runs a block on the main thread, at once when already
 * there.
 */
package org.jetbrains.anko

import android.content.Context
import android.os.Handler
import android.os.Looper
import java.util.concurrent.Callable
import java.util.concurrent.Executors
import java.util.concurrent.Future

private val backgroundExecutor = Executors.newCachedThreadPool { runnable ->
    Thread(runnable, "doAsync").apply { isDaemon = true }
}

private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

fun <T> T.doAsync(task: T.() -> Unit): Future<Unit> = backgroundExecutor.submit(Callable {
    try {
        task()
    } catch (e: Throwable) {
        e.printStackTrace()
    }
})

fun Context.runOnUiThread(block: () -> Unit) {
    if (Looper.myLooper() == Looper.getMainLooper()) block() else mainHandler.post { block() }
}
