/*
 * Maps a live-cast entry from JSON through Gson's SerializedName keys and derives a full image
 * link from it.
 */
package com.dalviNix.app.models.livecastingModel

import com.google.gson.annotations.SerializedName
import com.dalviNix.app.helpers.Constants

data class LivecastItem  (
    @SerializedName("image")
    val image:String? = null,
    @SerializedName("last_updated")
    val lastUpdated:String? = null,
    @SerializedName("livecastheadline")
    val livecastheadline:String? = null,
    @SerializedName("livecast")
    val livecast:String? = null)
    {
     /**
      * Has no backing field, so Gson ignores it; it is rebuilt on each access, and a null image
      * adds the text "null".
      */
     val imageLink: String get() {
         return Constants.network.TRUEWX_LIVECAST_BASE_IMAGE_URL+image
     }

    }
