/*
 * Playback states that MapSpeedManager switches between and sends to listeners.
 */
package com.dalviNix.app.helpers

enum class PlayStates{
    STOPPED, PLAYED, PAUSED
}
