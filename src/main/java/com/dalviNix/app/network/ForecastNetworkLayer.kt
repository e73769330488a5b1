/*
 * Fetches weather data for a place over HTTP with OkHttp and hands the decoded result to caller
 * callbacks. Each request builds a URL from the base address, the client credentials and a
 * requests parameter made of an endpoint plus the place's zipcode. It is then enqueued, so the
 * callbacks run on an OkHttp worker thread and not on the caller's. getForecastForPlace goes
 * through observePlace, while dailyReport batches several queries and decodes them with
 * parseString and parseWeekly from the companion file into a ForecastWeekly.
 */
package com.dalviNix.app.network

import android.content.Context
import com.dalviNix.app.base.BaseNetwork
import com.dalviNix.app.extensions.append
import com.dalviNix.app.fragments.ForecastWeeklyData
import com.dalviNix.app.helpers.Constants
import com.dalviNix.app.models.ZipcodeItem
import com.dalviNix.app.models.forecastModel.ForecastData
import com.dalviNix.app.models.observationModel.ObservationModel
import okhttp3.Call
import okhttp3.Callback
import okhttp3.HttpUrl
import okhttp3.Request
import okhttp3.Response
import java.io.IOException

class ForecastNetworkLayer(private val context: Context) : BaseNetwork() {

    /**
     * These are read from Constants once per instance. key and secret go into each URL as the
     * client_id and client_secret query parameters.
     */
    private val baseURL = Constants.network.AERIS_BASE_URL
    private val key = Constants.credentials.aeris.key
    private val secret = Constants.credentials.aeris.secret
    private val observationEndpoint = Constants.network.aerisEndpoints.OBSERVATION
    private val forecastEndpoint = Constants.network.aerisEndpoints.FORECASTS

    fun getForecastForPlace(place: ZipcodeItem?,
                            onSuccess: (Any) -> Unit,
                            onFailure: (Throwable) -> Unit) {
        // Only the latest-observation query is made here. The result is whatever
        // generateSimpleData returns, typed as Any.
        observePlace(place, onSuccess, onFailure)
    }

    private fun observePlace(cityZipCode: ZipcodeItem?,
                            onSuccess: (Any) -> Unit,
                            onFailure: (Throwable) -> Unit) {
        // A null place or zipcode is replaced by an empty string instead of failing. If baseURL
        // does not parse, HttpUrl.parse yields null, so the whole chain and aerisURL are null.
        val aerisURL = HttpUrl.parse(baseURL)?.newBuilder()
                ?.addQueryParameter("client_id", key)
                ?.addQueryParameter("client_secret", secret)
                ?.addQueryParameter("requests",
                        this.observationEndpoint
                                .append(cityZipCode?.zipcode ?: "").append("?from=10m&limit=1"))
                ?.build()
                ?.toString()
        val request = Request.Builder()
                .url(aerisURL)
                .get()
                .build()
        // A null body makes fromJson return null, and the non-null ObservationModel declaration
        // then throws. That exception is caught and sent to onFailure, like a Gson parse error.
        client.newCall(request).enqueue(SimplifiedCallback( { call, response ->
                try {
                    val json = response?.body()?.string()
                    val data: ObservationModel = gson.fromJson(json, ObservationModel::class.java)
                    response?.body()?.close()
                    onSuccess(data.generateSimpleData(cityZipCode))
                } catch (e: Exception) {
                    print(e)
                    onFailure(e)
                } finally {
                    // Closing again here covers the exception path, where the close above is
                    // skipped.
                    response?.body()?.close()
                }
            }, { call, e ->
                call?.cancel()
                // With a null exception neither callback fires, so the caller gets no reply.
                if (e != null) onFailure(e)
            }, true
        ))
    }

    /**
     * error is set on a transport failure or a reply that does not parse, and then daily and
     * hourly are null.
     */
    data class ForecastWeekly(
        val daily: List<ForecastWeeklyData>?,
        val hourly: List<ForecastWeeklyData>?,
        val error: Throwable?
    )

    /**
     * There is no failure callback, so transport and parse failures also arrive through onSuccess.
     * If the transport failure has a null exception, no callback is made at all.
     */
    fun dailyReport(zipCode: ZipcodeItem?,
                    onSuccess: (ForecastWeekly) -> Unit) {

        /**
         * The requests value packs several comma-separated sub-requests, each carrying the
         * zipcode. parseWeekly reads the first reply as hourly and the second as daily, so
         * changing the order here changes which list is which.
         */
        val aerisURL = HttpUrl.parse(baseURL)?.newBuilder()
                ?.addQueryParameter("client_id", key)
                ?.addQueryParameter("client_secret", secret)
                ?.addQueryParameter("requests",
                        forecastEndpoint.append(zipCode?.zipcode ?: "").append("?limit=24&filter=daynight," +
                                "1hr,/forecasts/").append(zipCode?.zipcode ?: "").append("?limit=65&,/advisories/")
                                .append(zipCode?.zipcode ?: "").append("?filter=county"))
                ?.build()
                ?.toString()

        val request = Request.Builder()
                .url(aerisURL)
                .get()
                .build()
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call?, e: IOException?) {
                call?.cancel()
                if (e != null) {
                    onSuccess(ForecastWeekly(null, null, e))
                }
            }
            override fun onResponse(call: Call?, response: Response?) {
                // string() reads the whole body, so closing right after only releases the
                // response.
                val json = response?.body()?.string()
                response?.body()?.close()
                // Either step returning null leaves model null. This happens for a missing body,
                // malformed JSON or an unexpected shape.
                val map = json?.let { parseString(it) }
                val model = map?.let { parseWeekly(it) }
                // When the body is missing or does not parse, the error says so.
                onSuccess(model ?: ForecastWeekly(null, null, IOException("Unreadable forecast reply")))
            }
        })
    }

    /**
     * Asks for one hourly period starting now and passes the result of generateSimpleData for the
     * place to onSuccess.
     */
    private fun forecastPlace(cityZipCode: ZipcodeItem?,
                      onSuccess: (Any) -> Unit,
                      onFailure: (Throwable) -> Unit) {
        val aerisURL = HttpUrl.parse(baseURL)?.newBuilder()
                ?.addQueryParameter("client_id", key)
                ?.addQueryParameter("client_secret", secret)
                ?.addQueryParameter("requests",
                        forecastEndpoint.append(cityZipCode?.zipcode
                                ?: "").append("?filter=1hr&from=now&limit=1"))
                ?.build()
                ?.toString()
        val request = Request.Builder()
                .url(aerisURL)
                .get()
                .build()
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call?, e: IOException?) {
                call?.cancel()
                if (e != null) {
                    onFailure(e)
                }
            }

            override fun onResponse(call: Call?, response: Response?) {
                val json = response?.body()?.string()
                val data: ForecastData = gson.fromJson(json, ForecastData::class.java)
                response?.body()?.close()
                onSuccess(data.generateSimpleData(cityZipCode))
            }
        })
    }
}
