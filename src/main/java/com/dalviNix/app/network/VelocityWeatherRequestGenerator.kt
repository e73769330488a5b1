/*
 * Builds URLs and OkHttp requests for the radar tile service: product-instance metadata, TMS tiles
 * by x/y/z, WMS map images for each timestamp, and plain image downloads. Each URL is assembled
 * from the base URL, the key, and the product and configuration codes captured when the generator
 * is constructed. Most URLs are then passed through the signing utility with the key and secret.
 * Tile and WMS URLs also read the shared timestamps object, so its current, all and future
 * timestamps must be loaded before those methods are called.
 */
package com.dalviNix.app.network

import com.dalviNix.app.extensions.Bounds
import com.dalviNix.app.extensions.append
import com.dalviNix.app.helpers.Constants
import com.dalviNix.app.helpers.VelocityWeatherSignRequestUtility
import com.dalviNix.app.models.WeatherRadarSettings
import com.dalviNix.app.models.WeatherRadarStates
import com.dalviNix.app.models.weatherRadarModel.VelocityWeatherRadarTimestamps
import okhttp3.Request
import java.security.SignatureException

class VelocityWeatherRequestGenerator {
    private val baseAPI = Constants.network.VELOCITY_WEATHER_BASE_URL
    private val key = Constants.credentials.velocityWeather.key
    private val secret = Constants.credentials.velocityWeather.secret
    /**
     * Read once, at construction. The two codes below come from it, so a generator made before the
     * settings change keeps the old codes. When it or its config is null, the codes appear as the
     * text null in every URL.
     */
    val radarConfiguration = WeatherRadarSettings.currentWeatherRadarConfig
    private val selectedProductCode = radarConfiguration?.config?.selectedProductCode
    private val productConfigurationCode = radarConfiguration?.config?.productConfigurationCode
    private val signUtility = VelocityWeatherSignRequestUtility()
    /**
     * Shared timestamps holder, read on every tile call rather than copied here.
     */
    private val timestamps = VelocityWeatherRadarTimestamps

    fun generateProductInstanceRequest(): Request {
        var requestUrl = "$baseAPI/"
        requestUrl += "$key/"
        requestUrl += "meta/tiles/product-instances"
        requestUrl += "/$selectedProductCode"
        requestUrl += "/$productConfigurationCode"
        requestUrl += ".json?limit=12&"
        // The URL is signed before it is given to the builder, so any change to the URL must be
        // made before this call.
        return Request.Builder()
                .url(signUtility.signRequest(
                        requestUrl,
                        key,
                        secret))
                .get()
                .build()
    }

    @Throws(SignatureException::class)
    fun generateTileRequest(x: Int, y: Int, z: Int): String {
        var requestUrl = "$baseAPI/"
        requestUrl += "$key/"
        requestUrl += "tms/1.0.0/"
        requestUrl += "$selectedProductCode"
        requestUrl += "+"
        requestUrl += "$productConfigurationCode+"
        // If there is no current timestamp, or it has no time, this segment becomes the text null.
        requestUrl += "${timestamps.currentTimestamp()?.time}"
        requestUrl += "/$z/$x/$y.png"

        // Without a known radar configuration the URL is returned unsigned
        when (radarConfiguration) {
            WeatherRadarStates.FUTURE_RADAR -> {
                requestUrl = signUtility.signRequest(
                        requestUrl,
                        key,
                        secret)
                // valid_time is appended after signing, so it is not part of the signed text. It
                // takes the last valid time of the last future timestamp. last() throws
                // NoSuchElementException when futureTimeStamps is empty.
                requestUrl = requestUrl.append(
                        "&valid_time=${timestamps.futureTimeStamps.last().validTimes?.last()}")
            }
            WeatherRadarStates.CURRENT_RADAR, WeatherRadarStates.SURFACE_TEMPERATURE -> {
                requestUrl = signUtility.signRequest(
                        requestUrl,
                        key,
                        secret)
            }
            else -> {
            }
        }

        return requestUrl
    }

    /**
     * Requests half the view size; for example, a 1080x1920 view asks for a 540x960 image.
     */
    private fun generateWMSTileRequest(time: String, bbox: String, viewSize: Bounds): String {
        var requestUrl = "$baseAPI/$key"
        requestUrl += "/wms/$selectedProductCode/$productConfigurationCode?"
        requestUrl += "VERSION=1.3.0&SERVICE=WMS"
        requestUrl = requestUrl.append("&REQUEST=GetMap&CRS=EPSG:3857&LAYERS=$time")
        requestUrl = requestUrl.append("&BBOX=$bbox")
        requestUrl = requestUrl.append("&WIDTH=${viewSize.width / 2}&HEIGHT=${viewSize.height / 2}")

        return signUtility.signRequest(requestUrl, key, secret)
    }

    /**
     * Same as generateWMSTileRequest plus a TIME parameter, which is added before signing so the
     * signature covers it.
     */
    private fun generateFutureWMSTileRequest(time: String, futureTime: String, bbox: String, viewSize: Bounds): String {
        var requestUrl = "$baseAPI/$key"
        requestUrl += "/wms/$selectedProductCode/$productConfigurationCode?"
        requestUrl += "VERSION=1.3.0&SERVICE=WMS"
        requestUrl = requestUrl.append("&REQUEST=GetMap&CRS=EPSG:3857&LAYERS=$time")
        requestUrl = requestUrl.append("&BBOX=$bbox")
        requestUrl = requestUrl.append("&WIDTH=${viewSize.width / 2}&HEIGHT=${viewSize.height / 2}")
        requestUrl = requestUrl.append("&TIME=$futureTime")

        return signUtility.signRequest(requestUrl, key, secret)
    }

    /**
     * List of tiles time and URL
     */
    fun generateAllWMSTileRequests(bbox: String, viewSize: Bounds): List<WeatherRadarLayer.VelocityWeatherTileRequestInfo> {
        val requestInfo = mutableListOf<WeatherRadarLayer.VelocityWeatherTileRequestInfo>()
        when (radarConfiguration) {
            WeatherRadarStates.FUTURE_RADAR -> {

                val futureTimeStamps = timestamps.futureTimeStamps

                // index of the matching entry in allTimeStamps
                var i = 0
                // Entries are matched to allTimeStamps by position, so get(i) throws if
                // allTimeStamps has fewer entries than futureTimeStamps. i is advanced even for
                // skipped entries to keep that alignment.
                for (futureTimestamp in futureTimeStamps) {
                    val time = timestamps.allTimeStamps?.get(i)?.time
                    futureTimestamp.validTimes?.let { vTimes ->
                        // only entries with more than one valid time are used
                        if (vTimes.size > 1) {
                            // time!! throws NullPointerException when allTimeStamps is null or its
                            // entry has no time. Colons in the joined name become underscores.
                            vTimes.forEach { validTime ->
                                val tileName = time!!.append(validTime).replace(":", "_", true)
                                val tileRequestStr = generateFutureWMSTileRequest(time, validTime, bbox, viewSize)
                                requestInfo.add(WeatherRadarLayer.VelocityWeatherTileRequestInfo(tileName, tileRequestStr))
                            }
                        }
                    }
                    i++
                }
            }
            else -> {
                // One entry per stamp; a time such as 10:30 gives the tile name 10_30, while the
                // URL keeps the original time as the layer.
                timestamps.allTimeStamps?.forEach { stamp ->
                    requestInfo.add(WeatherRadarLayer.VelocityWeatherTileRequestInfo(
                            stamp.time.replace(":", "_", true),
                            generateWMSTileRequest(stamp.time, bbox, viewSize)))
                }
            }
        }

        // Order follows the timestamps, with future tiles grouped under their parent timestamp;
        // the list is empty when allTimeStamps is null.
        return requestInfo
    }

    /**
     * Builds a GET request for the given image URL.
     */
    fun generateDownloadImageRequest(url: String): Request {
        // The URL is used as given, without signing, unlike the other requests here.
        return Request.Builder()
                .url(url)
                .get()
                .build()
    }
}
