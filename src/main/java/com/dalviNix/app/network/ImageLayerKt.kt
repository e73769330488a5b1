/*
 * Appends an image name to the regional alerts image base URL.
 */
@file:JvmName("ImageLayerKt")

package com.dalviNix.app.network

import com.dalviNix.app.helpers.Constants

fun generateImagePath(image: String): String {
    return Constants.network.TRUEWX_REGIONAL_ALERTS_IMAGE_URL + image
}
