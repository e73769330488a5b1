/*
 * Converts counts to milliseconds, so 2.Min() gives 2*1000*60 = 120000.
 */
package com.dalviNix.app.extensions

fun Int.Sec(): Int = this * 1000

fun Int.Min(): Int = this.Sec() * 60

fun Int.Hr(): Int = this.Min() * 60

@JvmName("hoursInMillis")
fun Hr(hours: Int): Long = hours.Hr().toLong()
