/*
 * Holds a position as float x and y, plus integer width and height.
 */
package com.dalviNix.app.extensions

data class Bounds(val x: Float,
                  val y: Float,
                  val width: Int,
                  val height: Int)
