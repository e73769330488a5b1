/*
 * Shows the network-problems message as a long toast through the activity's safety guard. The
 * fragment version does nothing unless hosted by an AppCompatActivity.
 */
@file:JvmName("BaseFragmentKt")

package com.dalviNix.app.base

import android.app.Fragment
import android.support.v7.app.AppCompatActivity
import android.widget.Toast
import com.dalviNix.app.R

fun Fragment.networkProblems() {
    val activity = activity as? AppCompatActivity
    if (activity != null) {
        activity.networkProblems()
    }
}

fun AppCompatActivity.networkProblems() {
    safety {
        Toast.makeText(this, R.string.network_problems, Toast.LENGTH_LONG).show()
    }
}
