/*
 * Hands every touch to a GestureDetector whose GestureListener calls back the open swipe methods
 * below; subclasses override only the directions they need, and the others do nothing.
 */
package com.dalviNix.app.helpers

import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View

/**
 * Touch listener that turns flings into swipe callbacks through GestureListener.
 */
open class OnSwipeTouchListener(context: Context) : View.OnTouchListener {

    private val gestureDetector = GestureDetector(context, GestureListener(this))

    /**
     * The listener reports the touch as consumed only when the detector does.
     */
    override fun onTouch(view: View?, event: MotionEvent): Boolean = gestureDetector.onTouchEvent(event)

    open fun onSwipeRight() {}

    open fun onSwipeLeft() {}

    open fun onSwipeTop() {}

    open fun onSwipeBottom() {}
}
