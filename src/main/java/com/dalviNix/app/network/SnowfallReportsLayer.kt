/*
 * Fetches certified snowfall data from a remote service over HTTP: the list of available report
 * dates, the reports for one date, and a PDF link for one date and zip code. Each public method
 * passes its callbacks to a private worker. The worker builds a GET URL from the shared base URL,
 * an endpoint path and query parameters, and every URL carries the current user's id. The request
 * is enqueued on the inherited OkHttp client, so results arrive later through onSuccess or onFail
 * rather than as return values. The JSON body is mapped by the inherited Gson instance to the
 * model type of that endpoint.
 */
package com.dalviNix.app.network

import com.google.gson.reflect.TypeToken
import com.dalviNix.app.base.BaseNetwork
import com.dalviNix.app.extensions.addEndpoint
import com.dalviNix.app.helpers.Constants
import com.dalviNix.app.models.SnowfallDatesResponse
import com.dalviNix.app.models.SnowfallPdfResponse
import com.dalviNix.app.models.SnowfallResponse
import com.dalviNix.app.models.UserModel
import okhttp3.HttpUrl
import okhttp3.Request

class SnowfallReportsLayer : BaseNetwork() {
    /**
     * Shared by all three requests; each endpoint constant is joined to it with addEndpoint before
     * the query parameters are added.
     */
    private val baseURL = Constants.network.TRUEWX_BASE_URL
    private val certifiedSnowfallReport = Constants.network.truewxEndpoints.CERTIFIED_SNOWFALL_REPORT
    private val certifiedSnowfallDates = Constants.network.truewxEndpoints.CERTIFIED_SNOWFALL_REPORT_DATES
    private val certifiedSnowfallPdf = Constants.network.truewxEndpoints.CERTIFIED_SNOWFALL_REPORT_PDF

    fun getSnowfallReportsDates(onSuccess: (SnowfallDatesResponse) -> Unit, onFail: (Throwable) -> Unit) {
        getSnowfallReportsDatesInBackground(onSuccess, onFail)
    }

    private fun getSnowfallReportsDatesInBackground(onSuccess: (SnowfallDatesResponse) -> Unit, onFail: (Throwable) -> Unit) {
        // A null user id is sent as an empty value, so the request still goes out with userid=
        // instead of stopping here.
        val userid = UserModel.getInstance().userId
        // If HttpUrl.parse cannot read the joined address, url stays null and Request.Builder gets
        // an empty string, which OkHttp rejects by throwing in the calling thread instead of
        // through onFail.
        val url = HttpUrl.parse(baseURL.addEndpoint(certifiedSnowfallDates))?.newBuilder()
            ?.addQueryParameter("userid", userid ?: "")
            ?.build()
            ?.toString()
        val request = Request.Builder()
            .url(url ?: "")
            .get()
            .build()
        client.newCall(request).enqueue(SimplifiedCallback( { _, response ->
            try {
                // Gson returns null for a null body string, and the !! turns that into an
                // exception caught below, so a missing body reaches onFail rather than onSuccess.
                val responseObj = response?.body()?.string().let {
                    (gson.fromJson<Any>(
                        it,
                        object : TypeToken<SnowfallDatesResponse>() {}.type
                    ))!!
                } as SnowfallDatesResponse
                response?.body()?.close()
                onSuccess.invoke(responseObj)
            } catch (e: Exception) {
                onFail.invoke(e)
            } finally {
                // Runs on every path, including parse failures that skip the earlier close.
                response?.body()?.close()
            }
        }, { call, e ->
            call?.cancel()
            // Transport failures cancel the call and are forwarded only when an exception object
            // is present; a null one produces no callback at all.
            e?.let {
                onFail.invoke(e)
            }
        }, true))
    }

    fun getSnowfallReports(date: String, onSuccess: (List<SnowfallResponse>) -> Unit, onFail: (Throwable) -> Unit) {
        getSnowfallReportsInBackground(date, onSuccess, onFail)
    }

    private fun getSnowfallReportsInBackground(date: String, onSuccess: (List<SnowfallResponse>) -> Unit, onFail: (Throwable) -> Unit) {
        val userid = UserModel.getInstance().userId
        // Same steps as the dates request, plus the date parameter; addQueryParameter
        // percent-encodes the value, so a date containing spaces or slashes does not break the
        // query string.
        val url = HttpUrl.parse(baseURL.addEndpoint(certifiedSnowfallReport))?.newBuilder()
            ?.addQueryParameter("userid", userid ?: "")
            ?.addQueryParameter("date", date)
            ?.build()
            ?.toString()
        val request = Request.Builder()
            .url(url ?: "")
            .get()
            .build()
        client.newCall(request).enqueue(SimplifiedCallback( { _, response ->
            try {
                // The TypeToken keeps the List element type, so Gson builds SnowfallResponse
                // objects instead of generic maps; a JSON object where an array is expected fails
                // the parse and goes to onFail.
                val responseObj = response?.body()?.string().let {
                    (gson.fromJson<Any>(
                        it,
                        object : TypeToken<List<SnowfallResponse>>() {}.type
                    ))!!
                } as List<SnowfallResponse>
                response?.body()?.close()
                onSuccess.invoke(responseObj)
            } catch (e: Exception) {
                onFail.invoke(e)
            } finally {
                response?.body()?.close()
            }
        }, { call, e ->
            call?.cancel()
            e?.let {
                onFail.invoke(e)
            }
        }, true))
    }

    fun getSnowfallReportPdfLink(date: String, zipCode: String, onSuccess: (SnowfallPdfResponse) -> Unit, onFail: (Throwable) -> Unit) {
        getSnowfallReportPdfLinkInBackground(date, zipCode, onSuccess, onFail)
    }

    private fun getSnowfallReportPdfLinkInBackground(date: String, zipCode: String, onSuccess: (SnowfallPdfResponse) -> Unit, onFail: (Throwable) -> Unit) {
        val userid = UserModel.getInstance().userId
        // Adds zipcode after date; both values are sent as given, with no format check here.
        val url = HttpUrl.parse(baseURL.addEndpoint(certifiedSnowfallPdf))?.newBuilder()
            ?.addQueryParameter("userid", userid ?: "")
            ?.addQueryParameter("date", date)
            ?.addQueryParameter("zipcode", zipCode)
            ?.build()
            ?.toString()
        val request = Request.Builder()
            .url(url ?: "")
            .get()
            .build()
        client.newCall(request).enqueue(SimplifiedCallback( { _, response ->
            try {
                val responseObj = response?.body()?.string().let {
                    (gson.fromJson<Any>(
                        it,
                        object : TypeToken<SnowfallPdfResponse>() {}.type
                    ))!!
                } as SnowfallPdfResponse
                response?.body()?.close()
                onSuccess.invoke(responseObj)
            } catch (e: Exception) {
                onFail.invoke(e)
            } finally {
                response?.body()?.close()
            }
        }, { call, e ->
            call?.cancel()
            e?.let {
                onFail.invoke(e)
            }
        }, true))
    }
}
