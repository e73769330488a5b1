package com.dalviNix.app.models.epsgIoModel

//"Model For The Bounding Box Values"
data class BoundingBoxItem(
    val x: Double = 0.0,
    val y: Double = 0.0
)
