/*
 * Fetches weather alerts for a zipcode: the regional request yields a list of RegionalAlertModel,
 * and the local request yields a single LocalAlertModel. Each public method just forwards to a
 * private one. That private method builds a GET URL from the base URL plus an endpoint, adds
 * zipcode and the current user id as query parameters, and enqueues the request on client. Results
 * come back only through the onSuccess or onFail callbacks, never as return values.
 */
package com.dalviNix.app.network

import com.google.gson.reflect.TypeToken
import com.dalviNix.app.base.BaseNetwork
import com.dalviNix.app.extensions.addEndpoint
import com.dalviNix.app.helpers.Constants
import com.dalviNix.app.models.UserModel
import com.dalviNix.app.models.alerts.LocalAlertModel
import com.dalviNix.app.models.alerts.RegionalAlertModel
import okhttp3.HttpUrl
import okhttp3.Request

class TruewxAlertsLayer(   ):BaseNetwork() {

    // Network Endpoints from constants
    private val baseURL = Constants.network.TRUEWX_BASE_URL
    /**
     * Endpoint paths are appended to baseURL through addEndpoint each time a request is built.
     */
    private val regionalWeatherAlerts = Constants.network.truewxEndpoints.REGIONAL_WEATHER_ALERTS
    private val localWeatherAlerts = Constants.network.truewxEndpoints.LOCAL_WEATHER_ALERTS

    fun getRegionalAlerts(zipcode:String?, onSuccess:((List<RegionalAlertModel>)->Unit), onFail:((Throwable)->Unit))
    {
        return bgGetRegionalAlerts(zipcode, onSuccess, onFail)
    }

    private fun bgGetRegionalAlerts(zipcode:String?, onSuccess:(List<RegionalAlertModel>)->Unit, onFail:(Throwable)->Unit)
    {
        // The user id is read from the UserModel singleton at request time, and a null id is sent
        // as an empty userid value rather than left out.
        val userId = UserModel.instance.userId
        val url = HttpUrl.parse(baseURL.addEndpoint(regionalWeatherAlerts))
            ?.newBuilder()
            ?.addQueryParameter("zipcode",zipcode)
           ?.addQueryParameter("userid",userId ?: "")

        val request = Request.Builder()
            .url(url?.build()?.toString() ?: "")
            .get()
            .build()

        val call = client.newCall(request)
        // enqueue returns at once; the first lambda later receives the response, and the second
        // receives the call and the error.
        call.enqueue(
            SimplifiedCallback({ _, response ->
                try {
                    val result = response?.body()?.string()
                    // An anonymous TypeToken subclass keeps the List<RegionalAlertModel> element
                    // type, which erasure would otherwise hide from gson.
                    val listType = object : TypeToken<List<RegionalAlertModel>>() {}.type
                    val regionalAlerts: List<RegionalAlertModel> =
                        gson.fromJson(result, listType)
                    // The body is closed before onSuccess runs, and the finally block also closes
                    // it when string() or fromJson throws.
                    response?.body()?.close()
                    onSuccess(regionalAlerts)
                }catch (e:Exception)
                {
                    // Malformed JSON and any exception thrown by onSuccess itself both land here
                    // and are reported through onFail.
                    onFail(e)
                }
                finally {
                    response?.body()?.close()
                }
            },{
                    // On failure the call is cancelled and the error goes to onFail, but a null
                    // error produces no callback at all.
                    call, e ->
                call?.cancel()

                e?.let(onFail)
            },validateResponse = true
            )
        )
    }

    fun getLocalAlerts(zipcode:String?, onSuccess:((LocalAlertModel)->Unit), onFail:((Throwable)->Unit))
    {
        return bgGetLocalAlerts(zipcode, onSuccess, onFail)
    }

    private fun bgGetLocalAlerts(zipcode:String?, onSuccess:(LocalAlertModel)->Unit, onFail:(Throwable)->Unit)
    {
        val userId = UserModel.instance.userId
        val url = HttpUrl.parse(baseURL.addEndpoint(localWeatherAlerts))
            ?.newBuilder()
            ?.addQueryParameter("zipcode",zipcode)
            ?.addQueryParameter("userid",userId ?: "")

        val request = Request.Builder()
            .url(url?.build()?.toString() ?: "")
            .get()
            .build()

        val call = client.newCall(request)
        call.enqueue(SimplifiedCallback(
            {
                    _, response ->
                try {
                    val result = response?.body()?.string()
                    // Local alerts parse as one JSON object straight into LocalAlertModel, so no
                    // TypeToken is needed.
                    val localAlerts: LocalAlertModel = gson.fromJson(result, LocalAlertModel::class.java)
                    response?.body()?.close()
                    onSuccess(localAlerts)
                }catch (e:Exception)
                {
                    onFail(e)
                }
                finally {
                    response?.body()?.close()
                }
            },
            {
                    call, e ->
                call?.cancel()

                e?.let(onFail)
            },validateResponse = true)
        )
    }
}
