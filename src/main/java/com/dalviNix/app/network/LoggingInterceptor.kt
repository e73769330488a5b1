/*
 * Prints each request's URL, connection and headers, forwards the request down the chain, then
 * prints the response's URL, elapsed time and headers.
 */
package com.dalviNix.app.network

import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Response

class LoggingInterceptor : Interceptor {
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()

        val t1 = System.nanoTime()
        println(String.format("Sending request %s on %s%n%s", request.url(), chain.connection(), request.headers()))

        val response = chain.proceed(request)

        val t2 = System.nanoTime()
        // Dividing the nanosecond difference by 1e6 gives milliseconds, so 2,500,000 ns prints as
        // 2.5ms.
        println(String.format("Received response for %s in %.1fms%n%s", response.request().url(), (t2 - t1) / 1e6, response.headers()))

        return response
    }
}
