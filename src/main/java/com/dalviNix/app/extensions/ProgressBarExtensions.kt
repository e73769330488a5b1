package com.dalviNix.app.extensions

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.view.View
import android.widget.ProgressBar

private val animatedElts = mutableMapOf<View, ObjectAnimator>()

fun ProgressBar.progressWithAnimation(value: Int, duration: Long = 150) {
    // The previous animator is ended first so two never drive one bar. end() jumps it to its
    // target.
    animatedElts.remove(this)?.end()

    // Decreases apply at once; only increases animate, over duration ms.
    if (progress > value)
        progress = value
    else {
        val animator = ObjectAnimator.ofInt(this, "progress", value)
        animator.duration = duration
        animatedElts[this] = animator
        // The entry goes when its animation ends, so the map holds no bar of a closed screen.
        animator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator?) {
                if (animatedElts[this@progressWithAnimation] === animator) animatedElts.remove(this@progressWithAnimation)
            }
        })
        animator.start()
    }
}
