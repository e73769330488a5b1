/*
 * Fetches an image over HTTP with the inherited client and decodes the response body into a
 * Drawable. getImage builds a GET request, passes success and error lambdas to a
 * SimplifiedCallback and enqueues the call, so the result reaches the caller only through
 * onSuccess or onFailure.
 */
package com.dalviNix.app.network

import android.graphics.drawable.Drawable
import com.dalviNix.app.base.BaseNetwork
import okhttp3.Request

class ImageLayer : BaseNetwork() {
    fun getImage(url: String, onSuccess: ((Drawable) -> Unit), onFailure: ((Throwable) -> Unit)) {
        val request = Request.Builder()
            .url(url)
            .get()
            .build()

        val callback = SimplifiedCallback({call, response ->

                try {
                    val body = response?.body()
                    val inputStream = body?.byteStream()
                    // Decodes straight from the byte stream; any exception thrown while decoding
                    // goes to onFailure through the catch below.
                    val result = Drawable.createFromStream(inputStream, "traffic_image")
                    body?.close()
                    onSuccess(result)
                }
                catch (e: Exception) {
                    print(e)
                    onFailure(e)
                }
                finally {
                response?.body()?.close()
            }

            },
            {call, error ->
                call?.cancel()
                // When error is null, onFailure is not called.
                if (error != null) {
                    onFailure(error)
                }
            },
            false)
        client.newCall(request).enqueue(callback)
    }
}
