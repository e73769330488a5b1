/*
 * Loads map marker data: current observations inside a visible map bounding box, and traffic
 * cameras around a latitude/longitude point. Each public method forwards to a private one, which
 * builds a GET URL with query parameters, enqueues it on client and handles the reply in an
 * anonymous OkHttp Callback. A non-successful HTTP status becomes an Exception carrying the
 * "message" field of the JSON body. A successful body is parsed by gson into a typed list and
 * passed to onSuccess. Because enqueue callbacks run on OkHttp dispatcher threads, onSuccess and
 * onFailure are called there, not on the caller's thread.
 */
package com.dalviNix.app.network

import com.google.android.gms.maps.model.LatLngBounds
import com.google.gson.reflect.TypeToken
import com.dalviNix.app.base.BaseNetwork
import com.dalviNix.app.helpers.Constants
import com.dalviNix.app.models.currentObservationModel.CurrentObservationObject
import com.dalviNix.app.models.trafficCameraModel.TrafficCameraModel
import okhttp3.Call
import okhttp3.Callback
import okhttp3.HttpUrl
import okhttp3.Request
import okhttp3.Response
import org.json.JSONObject
import java.io.IOException

class TruewxMarkersLayer:BaseNetwork() {

    // Network base for this layer
    // Get this variable from Constants class to always organized
    private val trafficBaseAPI = Constants.network.TRUEWX_BASE_URL + Constants.network.truewxEndpoints.GET_TRAFFIC_CAMERAS
    private val observationsBaseAPI = Constants.network.TRUEWX_OBSERVATION_URL

    /**
     * onFailure returns Any, so callers may pass a lambda whose last expression yields a value;
     * that value is ignored.
     */
    fun getCurrentObservationsMarkers(   bbox: LatLngBounds, zoom: Double, onSuccess : (List<CurrentObservationObject>) -> Unit, onFailure : (Throwable) -> Any   )
    {
        return bg_getCurrentObservationsMarkers(bbox, zoom, onSuccess, onFailure)
    }

    fun getTrafficCamerasMarkers(   lat: Double, lon: Double, onSuccess : (List<TrafficCameraModel>) -> Unit, onFailure : (Throwable) -> Any   )
    {
        return bg_getTrafficCamerasMarkers(lat, lon, onSuccess, onFailure)
    }

    private fun bg_getCurrentObservationsMarkers(bbox: LatLngBounds, zoom:Double, onSuccess : (List<CurrentObservationObject>) -> Unit, onFailure : (Throwable) -> Any)
    {
        // For bounds with southwest (40.0, -75.0) and northeast (41.0, -74.0) at zoom 10.0, this
        // yields minlatitude=40.0&maxlatitude=41.0&minlongitude=-75.0&maxlongitude=-74.0&z=10.0,
        // with each Double formatted by toString.
        val url = HttpUrl.parse(observationsBaseAPI)
            ?.newBuilder()
            ?.addQueryParameter("minlatitude", bbox.southwest.latitude.toString())
            ?.addQueryParameter("maxlatitude", bbox.northeast.latitude.toString())
            ?.addQueryParameter("minlongitude", bbox.southwest.longitude.toString())
            ?.addQueryParameter("maxlongitude", bbox.northeast.longitude.toString())
            ?.addQueryParameter("z", zoom.toString())
        val request = Request.Builder().url(url?.build().toString()).get().build()
        val call = client.newCall(request)
        call.enqueue(object : Callback {
            // Transport errors such as timeouts or lost connections arrive here, and a null
            // exception produces no callback.
            override fun onFailure(call: Call?, e: IOException?) {
                call?.cancel()

                e?.let(onFailure)
            }

            override fun onResponse(call: Call?, response: Response?) {
                // Any status outside 200..299 takes this branch, and its body is expected to be a
                // JSON object holding a message string.
                if(!response!!.isSuccessful) {
                    call?.cancel()
                    try {
                        val message = JSONObject(response.body()?.string()).getString("message")
                        onFailure(Exception(message))
                    }catch (e:Exception)
                    {
                        // If the body is empty, is not JSON or lacks a message key, the parsing
                        // exception itself is reported instead of the server message.
                        onFailure(e)
                    }
                    // Returning here keeps the error body from also being parsed as a marker list.
                    return
                }
                try {
                    val result = response.body()?.string()
                    // The anonymous TypeToken subclass keeps the element type so gson builds
                    // CurrentObservationObject items instead of generic maps.
                    val listType = object : TypeToken<List<CurrentObservationObject>>() {}.type
                    val currentObservations: List<CurrentObservationObject> = gson.fromJson(result, listType)

                    response.body()?.close()
                    onSuccess(currentObservations)

                } catch (e: Exception) {
                    // Parse errors and exceptions thrown inside onSuccess both end up in
                    // onFailure, so a caller's own bug can be reported as a failed request.
                    onFailure(e)
                }
                finally {
                    // finally releases the body even when string() or fromJson throws partway.
                    response.body()?.close()
                }
            }
        })
    }

    private fun bg_getTrafficCamerasMarkers(lat:Double, lon:Double, onSuccess : (List<TrafficCameraModel>) -> Unit, onFailure : (Throwable) -> Any)
    {
        // Only the centre point is sent, for example lat=40.7&lon=-74.0, with no radius, zoom or
        // bounds.
        val url = HttpUrl.parse(trafficBaseAPI)
            ?.newBuilder()
            ?.addQueryParameter("lat", lat.toString())
            ?.addQueryParameter("lon", lon.toString())
        val request = Request.Builder().url(url?.build().toString()).get().build()
        val call = client.newCall(request)
        call.enqueue(object : Callback {
            override fun onFailure(call: Call?, e: IOException?) {
                call?.cancel()

                e?.let(onFailure)
            }

            override fun onResponse(call: Call?, response: Response?) {
                if(!response!!.isSuccessful) {
                    // The call is cancelled before the error body is read, and the same message
                    // extraction as the observations request follows.
                    call?.cancel()
                    try {
                        val message = JSONObject(response.body()?.string()).getString("message")
                        onFailure(Exception(message))
                    }catch (e:Exception)
                    {
                        onFailure(e)
                    }
                    return
                }
                try {
                    val result = response.body()?.string()
                    val listType = object : TypeToken<List<TrafficCameraModel>>() {}.type
                    val trafficCameras: List<TrafficCameraModel> = gson.fromJson(result, listType)

                    response.body()?.close()
                    onSuccess(trafficCameras)

                } catch (e: Exception) {
                    // print writes the exception to standard output before it is passed to
                    // onFailure.
                    print(e)
                    onFailure(e)
                }
                finally {
                    response.body()?.close()
                }
            }
        })
    }
}
