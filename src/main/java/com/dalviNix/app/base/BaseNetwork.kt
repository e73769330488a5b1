package com.dalviNix.app.base

import android.util.Log
import com.google.gson.Gson
import com.dalviNix.app.extensions.Hr
import com.dalviNix.app.extensions.UrlEncoded
import java.io.IOException
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.TimeUnit
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor

/**
 * Base class for network operations
 */
abstract class BaseNetwork {

    @get:JvmName("httpClient")
    protected val client = run {
        val builder = OkHttpClient.Builder()
        // Read and connect timeouts are two minutes each.
        builder.readTimeout(120, TimeUnit.SECONDS)
        builder.connectTimeout(120, TimeUnit.SECONDS)
        // BODY level logs full request and response headers and bodies.
        builder.addInterceptor(HttpLoggingInterceptor().apply { level = HttpLoggingInterceptor.Level.BODY })
        builder.build()
    }

    val gson = Gson()

    fun getClient() = client

    /**
     * Output keeps the map's iteration order and ends with "&": {a=1, b=2} gives "a=1&b=2&"; an
     * empty map gives "".
     */
    protected fun generateProperties(properties: Map<String, String>): String {
        val builder = StringBuilder()
        for ((k, v) in properties.entries){
            builder.append(k.UrlEncoded())
            builder.append("=")
            builder.append(v.UrlEncoded())
            builder.append("&")
        }
        return builder.toString()
    }

    /**Callback that passes responses to onSuccess and failures to onFail. With validateResponse set,
     * an unsuccessful response cancels the call and is reported to onFail*/
    class SimplifiedCallback(
            private val onSuccess: (Call?, Response?) -> Unit,
            private val onFail: (Call?, IOException?) -> Unit,
            private val validateResponse: Boolean
    ) : Callback {
        override fun onFailure(call: Call?, e: IOException?) {
            onFail.invoke(call, e)
        }

        override fun onResponse(call: Call?, response: Response?) {
            if (validateResponse && !response!!.isSuccessful) {
                call?.cancel()
                response.body()?.close()
                try {
                    // The status message becomes the cause; if building it throws, that exception
                    // is the cause instead.
                    onFail.invoke(call, IOException("Request failed", Throwable(response.message())))
                } catch (e: Exception) {
                    onFail.invoke(call, IOException("Request failed", e))
                }

            } else {
                onSuccess.invoke(call, response)
            }
        }
    }

    /**
     * Runs the task right away and then every 5 minutes
     * */
    fun runTaskWithTimer(task: TimerTask) {
        // 300_000 ms is 5 minutes; delay 0 runs the task at once.
        runTaskWithTimer(task, 0, 300_000)
    }

    private lateinit var passiveTimer: Timer

    private lateinit var timer: Timer
    /**Method for fetching data from server*/
    fun runFetchingTimeStampsWithTimer(task: TimerTask) {
        // Each call replaces the field, so only the latest fetch timer can be cancelled; 150_000
        // ms is 2.5 minutes.
        timer = Timer("Fetching data")
        timer.schedule(task, 0, 150_000)
        Log.d("Fetching time stamps", "TIMER STARTED")
    }
    /**Method to stop fetching data*/
    fun cancelFetchingTimeStamp() {
        Log.d("Fetching time stamps", "TIMER STOPPED")
        // Guarded, so cancelling before any start (Play before the map is ready) does nothing.
        if (::timer.isInitialized) timer.cancel()
    }

    /**Method for creating a passive listener*/
    fun runTimerDataUpdate(task: TimerTask) {
        Log.d("Passive Timer: ", "Every 60 minutes timer activated")
        passiveTimer = Timer("Every 60 minutes timer activated")
        // Runs at once, then every Hr(1) milliseconds.
        passiveTimer.schedule(task, 0, Hr(1))
    }

    fun cancelPassiveTimerDataUpdate() {
        Log.d("Passive updating: ", "Passive updating every 60 minutes stopped")
        // Guarded, so cancelling before any start does nothing.
        if (::passiveTimer.isInitialized) {
            passiveTimer.cancel()
            passiveTimer.purge()
        }
    }

    fun runTaskWithTimer(task: TimerTask, delay: Long, period: Long) {
        // This Timer is not kept, so its tasks can only be stopped through the TimerTask.
        Timer("Network task").schedule(task, delay, period)
    }


}
