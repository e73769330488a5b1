/*
 * TextView helpers for colouring text from a colour resource and for checking email and password
 * input.
 */
package com.dalviNix.app.extensions

import android.support.annotation.ColorRes
import android.support.v4.content.ContextCompat
import android.util.Patterns
import android.widget.TextView

fun TextView.colorize(@ColorRes colorResId: Int) {
    setTextColor(ContextCompat.getColor(context, colorResId))
}

fun TextView.validateEmail(): Boolean {
    // matches() requires the whole text to fit the email pattern.
    return Patterns.EMAIL_ADDRESS.matcher(text).matches()
}

fun TextView.isPasswordEmpty(): Boolean {
    return text.isEmpty()
}

@JvmName("colorizeText")
fun colorize(textView: TextView, @ColorRes colorResId: Int) = textView.colorize(colorResId)
