/*
 * Supplies map tile URLs built by WeatherRadarLayer's request generator, with the row numbering
 * reversed before the request is made.
 */
package com.dalviNix.app.helpers

import com.google.android.gms.maps.model.UrlTileProvider
import com.dalviNix.app.network.WeatherRadarLayer

import java.net.URL

class TileProviderAdapter(tileWidth: Int, tileHeight: Int) : UrlTileProvider(tileWidth, tileHeight) {

    override fun getTileUrl(x: Int, y: Int, zoom: Int): URL {
        //vertically invert Y
        val invertedY = (Math.pow(2.0, zoom.toDouble()) - y - 1).toInt()
        // At zoom 2 there are 4 rows, so y 0 becomes 3 and y 3 becomes 0.
        val path = WeatherRadarLayer().requestGenerator.generateTileRequest(x, invertedY, zoom)
        return URL(path)
    }
}
