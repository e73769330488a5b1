/*
 * Fetches weather radar data for a map view. It converts a lat/long box to Web Mercator through a
 * remote transform service, builds WMS tile requests from the projected box, and downloads the
 * tile images into local storage. Timestamps come from a separate product-instance request and are
 * written into the shared VelocityWeatherRadarTimestamps object, whose observers may then be
 * notified. requestEPSGBoundingBox has to succeed before any tile request exists, because tile
 * URLs are built from its result. Both tile paths clear storage before a new batch, and
 * cancelAllTasks stops whatever is still pending on the inherited client.
 */
package com.dalviNix.app.network

import android.content.Context
import android.graphics.Bitmap
import android.util.Log
import com.google.android.gms.maps.model.LatLngBounds
import com.google.gson.reflect.TypeToken
import com.dalviNix.app.base.BaseNetwork
import com.dalviNix.app.extensions.Bounds
import com.dalviNix.app.extensions.EPSG3857Bounds
import com.dalviNix.app.extensions.Queue
import com.dalviNix.app.extensions.generateBBOX
import com.dalviNix.app.extensions.generateStringBBOX
import com.dalviNix.app.helpers.Constants
import com.dalviNix.app.helpers.FileUtils
import com.dalviNix.app.models.WeatherRadarStates
import com.dalviNix.app.models.epsgIoModel.BoundingBoxItem
import com.dalviNix.app.models.epsgIoModel.EpsgBoundingBox
import com.dalviNix.app.models.weatherRadarModel.TimestampsItem
import com.dalviNix.app.models.weatherRadarModel.ValidTimes
import com.dalviNix.app.models.weatherRadarModel.VelocityWeatherRadarTimestamps
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.HttpUrl
import okhttp3.Request
import okhttp3.Response
import org.json.JSONObject

class WeatherRadarLayer : BaseNetwork() {

    /**
     * One tile to fetch: the name it is stored under and the URL it is downloaded from, as
     * produced by generateAllWMSTileRequests.
     */
    data class VelocityWeatherTileRequestInfo(
        val name: String,
        val url: String
    )

    /**
     * Public so callers can change its radarConfiguration, which requestProductInstance reads to
     * decide whether future timestamps are parsed.
     */
    val requestGenerator = VelocityWeatherRequestGenerator()
    /**
     * Refers to a single shared instance, so every WeatherRadarLayer writes into the same
     * timestamp lists.
     */
    private val timestamps = VelocityWeatherRadarTimestamps

    /**
     * Projects the box from EPSG:4326 (lat/long) to EPSG:3857 (Web Mercator) asynchronously;
     * exactly one of onSuccess or onFail is called, on OkHttp's callback thread.
     */
    private fun requestEPSGBoundingBox(bbox: LatLngBounds, onSuccess: (EPSG3857Bounds) -> Unit, onFail: (Throwable) -> Any) {
        // HttpUrl.parse returns null for an unparsable URL, which is why the builder chain below
        // uses safe calls.
        val urlBuilder = HttpUrl.parse("http://epsg.io/trans?")?.newBuilder()
        urlBuilder
            ?.addQueryParameter("data", bbox.generateStringBBOX(false))
            ?.addQueryParameter("s_srs", "4326")
            ?.addQueryParameter("t_srs", "3857")

        val request = Request.Builder()
            .url(urlBuilder?.build().toString())
            .get()
            .build()
        
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call?, e: IOException?) {
                call?.cancel()
                e?.let{ onFail(e)}
            }
            override fun onResponse(call: Call?, response: Response?) {
                if (!response?.isSuccessful!!) {
                    //если произошла какая-то ошибка при запросе
                    print(0)
                    call?.cancel()
                    try {
                        // The error text is taken from the JSON "message" field; if the body is
                        // not JSON or lacks that field, the parsing exception is passed to onFail
                        // instead.
                        Exception((JSONObject(response.body()?.string()).getString("message"))).let{ onFail(it) }
                    } catch (e: Exception){
                        onFail(e)
                    }
                    return
                }
                val responseBody = response.body()
                try {
                    // The service answers with a JSON array of points, which EpsgBoundingBox folds
                    // into a single projected bounds object.
                    val list: List<BoundingBoxItem> = gson.fromJson(responseBody?.string(), object : TypeToken<List<BoundingBoxItem>>() {}.type)
                    responseBody?.close()

                    EpsgBoundingBox(list).generateEPSG3857Bounds().run {
                        onSuccess(this)
                    }
                } catch (e: Exception) {
                    print(e)
                    onFail(e)
                } finally {
                    // Closing again here covers the path where parsing throws before the earlier
                    // close is reached.
                    responseBody?.close()
                }
            }
        })
    }

        /**
         * Loads the available radar times for the current configuration and stores them in the
         * shared timestamps object; with haveNotify false, observers are left unaware of the new
         * values.
         */
        fun requestProductInstance(onSuccess: () -> Unit, onFail: (Throwable) -> Any, haveNotify: Boolean) {
        Log.d("LOG_WeatherRadarLayer", "Start requesting product instances")
        client.newCall(requestGenerator.generateProductInstanceRequest()).enqueue(object : Callback {
            override fun onFailure(call: Call?, e: IOException?) {
                call?.cancel()
                e?.let{ onFail(e)}
            }

            override fun onResponse(call: Call?, response: Response?) {
                if (!response?.isSuccessful!!) {
                    //если произошла какая-то ошибка при запросе
                    print(0)
                }
                val responseBody = response.body()
                try {
                    // The body can be read only once, so it is kept as a string and parsed twice,
                    // once per model type.
                    val jsonResponseString = responseBody?.string()

                    //устанавливаем все даты
                    val fullTimeStamps: List<TimestampsItem> = gson.fromJson(jsonResponseString, object : TypeToken<List<TimestampsItem>>() {}.type)
                    // Stored in reverse of the server's order.
                    timestamps.allTimeStamps = fullTimeStamps.reversed()

                    //устанавливаем будущие даты только тогда, когда не выбрана температура поверхности
                    if (requestGenerator.radarConfiguration != WeatherRadarStates.SURFACE_TEMPERATURE) {
                        val futureTimeStamps: List<ValidTimes> = gson.fromJson(jsonResponseString, object : TypeToken<List<ValidTimes>>() {}.type)
                        val formattedTimeStamps = futureTimeStamps.map {
                            // Elements not equal to the first keep only the values equal to their
                            // own first entry; for validTimes [a, b, c] the reversed list is [c,
                            // b, a], its last item is a, so [a] is kept, while the first element
                            // becomes [c, b, a].
                            if (futureTimeStamps.first() != it) {
                                //кроме первого элемента оставляем только значения, равные последнему в развёрнутом списке
                                val reversedTimes = it.validTimes?.reversed()?.toMutableList()
                                ValidTimes(reversedTimes?.filter { item -> item == reversedTimes.last() })
                            } else ValidTimes(it.validTimes?.reversed())
                        }

                        // The outer list is reversed as well, so the fully reversed first element
                        // ends up last.
                        timestamps.futureTimeStamps = formattedTimeStamps.reversed()
                    }
                    if (haveNotify) timestamps.notifyObservers()

                    responseBody?.close()
                    onSuccess()
                } catch (e: Exception) {
                    print(e)
                    onFail(e)
                } finally {
                    responseBody?.close()
                }
            }
        })
    }

    /**
     * Clears stored tiles, then queues a download for each tile not found in storage; a failed
     * bbox request is dropped by the empty handler.
     */
    fun updateWMSTiles(context: Context, bbox: LatLngBounds, viewSize: Bounds) {
        
        requestEPSGBoundingBox(bbox,  { it ->
            val queuedTileNames = mutableListOf<String>()
            val downloadQueue = Queue {progress ->
                print("progress -> $progress")
                if (progress == 1) {
                    print("tadans")
                }
            }
            FileUtils(context).removeStorage()
            requestGenerator.generateAllWMSTileRequests(it.generateBBOX(false), viewSize).forEach { tileInfo ->
                if (!FileUtils(context).findFileInStorage(tileInfo.name, Constants.Extensions.PNG)){
                    queuedTileNames.add(tileInfo.name)
                    // Each queued task reports true or false through result, depending on whether
                    // downloadImage succeeded.
                    downloadQueue.add { result ->
                        downloadImage(tileInfo.url, tileInfo.name, context,
                        { result(true) },
                        { result(false) })
                    }
                }
            }
            // Starts the queued downloads; the progress lambda above receives their progress.
            downloadQueue.asyncCall {  }

        },{ })
    }


    /**
     * Shared first step of downloadAllWMSTiles: project the box, clear storage, and hand the tile
     * list on, or pass a projection error to onError.
     */
    private fun prepareForDownloadingWMSLayers(context: Context, bbox: LatLngBounds, viewSize: Bounds, onSuccess: (List<VelocityWeatherTileRequestInfo>) -> Unit, onError: (Throwable) -> Unit) {

        Log.d("LOG_WeatherRadarLayer", "Start requesting BBOX")
        requestEPSGBoundingBox(bbox,  { it ->
            Log.d("LOG_WeatherRadarLayer", "BBOX successfuly received")

            FileUtils(context).removeStorage()

            requestGenerator.generateAllWMSTileRequests(it.generateBBOX(false), viewSize).let {
                onSuccess(it)
            }

        }, onError)
    }

    /**
     * Downloads every tile in parallel Rx streams and calls onSuccess on the main thread once all
     * have finished; the first error ends the stream and goes to onError.
     */
    fun downloadAllWMSTiles(context: Context, bbox: LatLngBounds, viewSize: Bounds, onSuccess: () -> Unit, onError: (Throwable) -> Unit) {
        Log.d("LOG_WeatherRadarLayer", "Start loading WMS")
        prepareForDownloadingWMSLayers(context, bbox, viewSize, { it ->
            print(it)
            // defer builds the iterable source only when subscribed, which happens on an io thread
            // because of the subscribeOn below.
            Observable.defer { Observable.fromIterable(it) }.flatMap { tileInfo ->
                Observable.just(client.newCall(requestGenerator.generateDownloadImageRequest(tileInfo.url)).execute())
                    .flatMap { response ->
                        downloadImageProcessing(response, context)
                        // Emits Unit whatever the outcome of processing, so an unsuccessful
                        // response does not stop the other tiles.
                        Observable.just(Unit)
                    }.subscribeOn(Schedulers.io())
            }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({}, { onError(it) }, {
                Log.d("LOG_WeatherRadarLayer", "all images downloaded")
                onSuccess()
            }, {})

        }, onError )
    }

    /**
     * Saves the tile under imageName as PNG, then reads it back from storage and passes the
     * resulting bitmap, which may be null, to onSuccess.
     */
    private fun downloadImage(url: String, imageName: String, context: Context, onSuccess: (Bitmap?) -> Unit, onFail: (Throwable) -> Any) {
        val request = Request.Builder().url(url)
            .get()
            .build()
            

        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call?, e: IOException?) {
                        call?.cancel()
                        e?.let{ onFail(e)}
            }
            override fun onResponse(call: Call?, response: Response?) {
                if (!response?.isSuccessful!!) {
                    //если произошла какая-то ошибка при запросе
                    print(0)
                    call?.cancel()

                    try {
                        Exception((JSONObject(response.body()?.string()).getString("message"))).let{ onFail(it) }
                    } catch (e: Exception) {
                        onFail(e)
                    }

                    return
                }
                try {
                    FileUtils(context).saveFileToStorage(response, imageName, Constants.Extensions.PNG)
                    response.body()?.close()
                    onSuccess(FileUtils(context).getBitmapImage(imageName, Constants.Extensions.PNG))
                } catch (e: Exception) { print(e); onFail(e) } finally { response.body()?.close() }
            }
        })
    }


    private fun downloadImageProcessing(response: Response, context: Context) {
        Log.d("LOG_WeatherRadarLayer", "loaded image processing has been started")
        // Responses that are not successful are skipped and nothing is saved; the body is closed
        // either way.
        if (response.isSuccessful){
            try {
                // The file name is not passed here and is chosen by FileUtils.
                FileUtils(context).saveFileToStorageWithoutName(response, Constants.Extensions.PNG)
                response.body()?.close()
            } catch (e: Exception) {
                print(e)
            }
        }
        response.body()?.close()
    }



    
    /**
     * Cancels every call queued or running on this client's dispatcher, including the projection
     * and timestamp requests, which then report to their onFail handlers.
     */
    fun cancelAllTasks(){
        client.dispatcher().cancelAll()
    }
}
