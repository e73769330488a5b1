package com.dalviNix.app.helpers

import android.text.format.DateUtils
import android.util.Base64

import com.instacart.library.truetime.TrueTime

import java.nio.charset.Charset
import java.security.SignatureException

import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/**
 * A class to sign request based on a key and a secret.
 */
class VelocityWeatherSignRequestUtility {

    private var cachedSig: String? = null
    private var cachedTs: Long = -1

    @Throws(SignatureException::class)
    private fun calculateRFC2104HMAC(data: String, key: String): String {
        try {
            val UTF8_CHARSET = Charset.forName("UTF-8")

            // get an hmac_sha1 key from the raw key bytes
            val signingKey = SecretKeySpec(key.toByteArray(UTF8_CHARSET), "HmacSHA1")

            // get an hmac_sha1 Mac instance and initialize with the signing key
            val mac = Mac.getInstance("HmacSHA1")
            mac.init(signingKey)

            // compute the hmac on input data bytes
            val rawHmac = mac.doFinal(data.toByteArray(UTF8_CHARSET))

            val b64Signature = Base64.encodeToString(rawHmac, Base64.NO_WRAP)

            // Swaps to the URL-safe Base64 alphabet so the value can sit in a query string; "="
            // padding stays.
            return b64Signature.replace("/", "_").replace("+", "-")

        } catch (e: Exception) {
            throw SignatureException("Failed to generate HMAC : " + e.message)
        }
    }

    /**
     * Sign the given url with the given key and secret and add the generated signature and the timestamp
     */
    @Throws(SignatureException::class)
    fun signRequest(url: String, key: String, secret: String): String {
        // The system clock is used when TrueTime throws, e.g. before it has synced.
        var timestamp = System.currentTimeMillis()
        try {
            timestamp = TrueTime.now().time
        } catch (e: Exception) {
            /* fall back to the system clock */
        }

        // get timestamp as seconds unix time, rounded down to the minute
        val now = (timestamp - timestamp % DateUtils.MINUTE_IN_MILLIS) / DateUtils.SECOND_IN_MILLIS

        // The signature is reused for every request in the same minute and recomputed when the
        // minute changes.
        if (now != cachedTs || cachedSig == null) {
            cachedTs = now
            // The signed text is "key:seconds", and the secret is the HMAC key.
            cachedSig = calculateRFC2104HMAC("$key:$now", secret)
        }

        // Appends to an existing query when the URL already has one.
        return url + (if (!url.contains("?")) "?" else "&") + "sig=$cachedSig&ts=$cachedTs"
    }
}
