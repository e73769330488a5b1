/*
 * Playback speeds, each with a title string and a tick delay in milliseconds; a shorter delay
 * means faster ticks.
 */
package com.dalviNix.app.helpers

import com.dalviNix.app.R

enum class SpeedState(val titleID: Int, internal val delay: Long){
    x1(R.string.speed_1, 150),
    x2(R.string.speed_2, 75),
    x4(R.string.speed_4, 34),
    x05(R.string.speed_05, 300),
    x025(R.string.speed_025, 600),
    x01(R.string.speed_01, 1500)
}
