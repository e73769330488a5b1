/*
 * View helpers for visibility, position and size, and for rendering a view into a bitmap, with
 * wrappers that have Java names.
 */
package com.dalviNix.app.extensions

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View

var View.visible: Boolean
    set(visible) {
        // false uses INVISIBLE, which keeps the view's layout space, while hide below uses GONE.
        visibility = if (visible) View.VISIBLE else View.INVISIBLE
    }
    get() {
        // Reads false for both INVISIBLE and GONE.
        return visibility == View.VISIBLE
    }

var View.hide: Boolean
    set(hidden) {
        visibility = if (hidden) View.GONE else View.VISIBLE
    }
    get() {
        return visibility == View.GONE
    }

fun View.bounds(): Bounds = Bounds(x, y, width, height)

@JvmName("boundsOf")
fun bounds(view: View): Bounds = view.bounds()


fun View.drawToBitmap(): Bitmap? = let {
    // Measures with no size limit, so the bitmap takes the view's natural content size.
    val bitmap = measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED).run {
        Bitmap.createBitmap(measuredWidth, measuredHeight, Bitmap.Config.ARGB_8888)
    }
    layout(left, top, right, bottom)
    draw(Canvas(bitmap))
    return@let bitmap
}

@JvmName("setVisibleTo")
fun View.setVisible(visible: Boolean) { this.visible = visible }

@JvmName("setHideTo")
fun View.setHide(hide: Boolean) { this.hide = hide }
