/*
 * Turns flings into four swipe callbacks on the handler. It picks the axis that moved farther and
 * fires only when both distance and speed on that axis pass their thresholds.
 */
package com.dalviNix.app.helpers

import android.view.GestureDetector
import android.view.MotionEvent

internal class GestureListener(val handler: OnSwipeTouchListener) : GestureDetector.SimpleOnGestureListener() {
    /**
     * Returning true claims the down event; GestureDetector reports no later fling without it.
     */
    override fun onDown(e: MotionEvent): Boolean {
        return true
    }

    override fun onFling(e1: MotionEvent, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
        try {
            val diffY = e2.y - e1.y
            val diffX = e2.x - e1.x
            // For example, dx=150 and dy=40 at an x velocity of 300 calls onSwipeRight, while
            // dx=80 returns false even though x dominates.
            return if (Math.abs(diffX) > Math.abs(diffY)) {
                if (Math.abs(diffX) > SWIPE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                    if (diffX > 0) {
                        handler.onSwipeRight()
                        true
                    } else {
                        handler.onSwipeLeft()
                        true
                    }
                } else {
                    false
                }


            } else {
                if (Math.abs(diffY) > SWIPE_THRESHOLD && Math.abs(velocityY) > SWIPE_VELOCITY_THRESHOLD) {

                    if (diffY > 0) {
                        handler.onSwipeBottom()
                        true
                    } else {
                        handler.onSwipeTop()
                        true
                    }
                } else {
                    false
                }

            }
        } catch (exception: Exception) {
            exception.printStackTrace()
            return false
        }
    }

    /**
     * Distance is in raw pixels and velocity in pixels per second, neither scaled by screen
     * density.
     */
    companion object {
        private const val SWIPE_THRESHOLD = 100
        private const val SWIPE_VELOCITY_THRESHOLD = 100
    }
}
