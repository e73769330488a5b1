/*
 * Tints an ImageButton with a color resource by multiplication, or clears the tint when given
 * null.
 */
package com.dalviNix.app.extensions

import android.graphics.PorterDuff
import android.support.v4.content.ContextCompat
import android.widget.ImageButton

fun ImageButton.colorize(colorID: Int?) {
    colorID?.let {
        val color = ContextCompat.getColor(context, colorID)
        clearColorFilter()
        setColorFilter(color, PorterDuff.Mode.MULTIPLY)
    } ?: run {
        colorFilter = null
    }
}
