/*
 * Requests livecast items for a zip code and parses the JSON array into a list of LivecastItem
 * with Gson. The public method delegates to a private one that builds the URL from the zip code
 * and the singleton user's id, then enqueues an asynchronous GET. Results reach the caller only
 * through the onSuccess and onFailure lambdas.
 */
package com.dalviNix.app.network

import com.google.gson.reflect.TypeToken
import com.dalviNix.app.base.BaseNetwork
import com.dalviNix.app.extensions.addEndpoint
import com.dalviNix.app.helpers.Constants
import com.dalviNix.app.models.UserModel
import com.dalviNix.app.models.livecastingModel.LivecastItem
import okhttp3.HttpUrl
import okhttp3.Request

class LivecastingLayer : BaseNetwork() {

    private val baseURL = Constants.network.TRUEWX_BASE_URL
    private val getLivecasting = Constants.network.truewxEndpoints.GET_LIVECASTING

    fun getLivecastingFor(zipcode: String?, onSuccess: ((List<LivecastItem>) -> Unit), onFailure: ((Throwable) -> Unit)){
        bg_getLivecastingFor(zipcode, onSuccess, onFailure)
    }

    private fun bg_getLivecastingFor(zipcode: String?, onSuccess: ((List<LivecastItem>) -> Unit), onFailure: ((Throwable) -> Unit)) {
        val userId = UserModel.instance.userId
        // A null zipcode or userId is still sent, as an empty value such as zipcode=&userid=,
        // rather than being left out.
        val urlString = HttpUrl.parse(baseURL.addEndpoint(getLivecasting))
            ?.newBuilder()
            ?.addQueryParameter("zipcode", zipcode ?: "")
            ?.addQueryParameter("userid", userId ?: "")
            ?.build()
            ?.toString()

        val request = Request.Builder()
            .url(urlString ?: "")
            .get()
            .build()

        val callback = SimplifiedCallback({call, response ->
            try {
                val responseBody = response?.body()?.string()
                // The anonymous TypeToken subclass keeps the generic List<LivecastItem> type at
                // runtime, so Gson builds LivecastItem elements instead of generic maps.
                val type = object : TypeToken<List<LivecastItem>>() {}.type
                // Malformed JSON throws here, and the catch turns that into an onFailure call.
                val result = gson.fromJson<List<LivecastItem>>(responseBody, type)
                response?.body()?.close()
                onSuccess(result)
            }
            catch (e: Exception) {
                onFailure(e)
            }
            finally {
                response?.body()?.close()
            }
        },
            {call, error ->
                call?.cancel()
                if (error != null) {
                    onFailure(error)
                }
            },
            true)

        client.newCall(request).enqueue(callback)
    }
}
