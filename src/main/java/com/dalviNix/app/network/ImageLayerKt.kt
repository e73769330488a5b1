@file:JvmName("ImageLayerKt")

package com.dalviNix.app.network

fun generateImagePath(image: String): String {
    return "https://forecast.example/img/regionalalerts/$image"
}
