/*
 * Runs a repeating background timer whose period is the current speed's delay, telling playback
 * listeners the state on each tick while playing and once after any other change. incSpeed and
 * decSpeed step the speed through speedArr, then changeSpeed rebuilds the timer. Setting state or
 * speed also calls the change-state listeners on the calling thread.
 */
package com.dalviNix.app.helpers

import java.util.Timer
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.concurrent.schedule

/**
 * Ordered slowest to fastest, from 1500 ms per tick at x01 to 34 ms at x4.
 */
val speedArr = listOf(SpeedState.x01, SpeedState.x025, SpeedState.x05, SpeedState.x1, SpeedState.x2, SpeedState.x4)
val SpeedState.isLast get() = speedArr.indexOf(this) == speedArr.size - 1
val SpeedState.isFirst get() = speedArr.indexOf(this) == 0

class MapSpeedManager {
    @Volatile
    var state: PlayStates = PlayStates.STOPPED
        /**
         * Notifies on every assignment, even when the value is unchanged, so play() while already
         * playing still calls the change-state listeners.
         */
        private set(value) {
            field = value
            changeStateListeners.forEach { it.invoke(state, currSpeed) }
        }
    // Listeners are added on the main thread while the timer thread walks them.
    private val listeners = CopyOnWriteArrayList<(PlayStates) -> Unit>()
    private val changeStateListeners = CopyOnWriteArrayList<(PlayStates, SpeedState) -> Unit>()
    private var currSpeed = SpeedState.x1
        private set(value) {
            field = value
            changeStateListeners.forEach { it.invoke(state, currSpeed) }
        }
    /**
     * Starts equal to state, so ticks send nothing until the state first changes.
     */
    private var prevState = state
    val speed get() = currSpeed.delay
    private var timer = Timer().apply { schedule(currSpeed.delay, currSpeed.delay) { timerMethod() } }

    fun addListener(listener: (PlayStates) -> Unit) {
        if (listeners.indexOf(listener) == -1) {
            listeners.add(listener)
        }
    }

    fun removeListener(listener: (PlayStates) -> Unit) {
        if (listeners.indexOf(listener) != -1) {
            listeners.remove(listener)
        }
    }


    fun addChangeStateListener(listener: (PlayStates, SpeedState) -> Unit) {
        if (changeStateListeners.indexOf(listener) == -1) {
            changeStateListeners.add(listener)
        }
    }

    private fun timerMethod() {
        // Example: PLAYED becoming PAUSED gives one PAUSED call on the next tick, then none until
        // the state changes again.
        if(state == PlayStates.PLAYED || state != prevState){
            prevState = this@MapSpeedManager.state
            // Catching keeps the timer thread alive, but listeners after a throwing one miss that
            // tick.
            try {
                listeners.forEach { it.invoke(state) }
            } catch (e: Exception) {

            }
        }
    }

    fun changeSpeed() {
        timer.cancel()
        timer.purge()
        // A cancelled Timer cannot be rescheduled, so a new one is built with the current delay.
        timer = Timer().apply { schedule(currSpeed.delay, currSpeed.delay) { timerMethod() } }
    }

    fun incSpeed() {
        val index = speedArr.indexOf(currSpeed)
        // At x4, the last entry, nothing changes; from x1 it moves to x2, halving the delay from
        // 150 ms to 75.
        if (index < speedArr.size - 1) {
            currSpeed = speedArr.getOrNull(index + 1) ?: currSpeed
            changeSpeed()
        }
    }

    fun decSpeed() {
        val index = speedArr.indexOf(currSpeed)
        if (index > 0) {
            currSpeed = speedArr.getOrNull(index - 1) ?: currSpeed
            changeSpeed()
        }
    }

    fun togglePause() {
        if(state == PlayStates.STOPPED) return
        state = if (state == PlayStates.PAUSED) PlayStates.PLAYED else PlayStates.PAUSED
    }

    fun toggleStop() {
        state = if (state == PlayStates.STOPPED) PlayStates.PLAYED else PlayStates.STOPPED
    }

    fun stop() {
        state = PlayStates.STOPPED
    }

    fun play() {
        state = PlayStates.PLAYED
    }

    /**
     * Ends the ticks; the owner calls it when it is destroyed and changeSpeed, which starts them
     * again, when it is created.
     */
    fun cancel() {
        timer.cancel()
    }

}
