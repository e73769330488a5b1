/*
 * String helpers for HTML parsing, UTF-8 URL encoding and building URLs by concatenation, plus
 * top-level wrappers with Java names.
 */
package com.dalviNix.app.extensions

import android.os.Build
import android.text.Html
import android.text.Spanned
import java.net.URLEncoder

@Suppress("DEPRECATION")
fun String.fromHtml(): Spanned = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
    Html.fromHtml(this, Html.FROM_HTML_MODE_COMPACT)
} else {
    Html.fromHtml(this)
}

fun String.UrlEncoded(): String = URLEncoder.encode(this, "UTF-8")

fun String.append(string: String) = this + string

fun String.addEndpoint(string: String) = append(string)

/**
 * For example "users".addProperties("id=5") gives "users?id=5".
 */
fun String.addProperties(string: String) =  append("?").append(string)

@JvmName("fromHtmlOf")
fun fromHtml(string: String) = string.fromHtml()

@JvmName("appendTo")
fun append(string: String, other: String) = string.append(other)
