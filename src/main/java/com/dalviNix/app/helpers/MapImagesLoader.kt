/*
 * Plays stored radar frames in a loop while keeping only a window of decoded bitmaps in memory.
 * The constructor decodes the first two frames. During playback each getFrame call returns the
 * current frame, advances the index and starts a background refresh. The refresh keeps up to 15
 * frames from the new index and recycles the rest. Requests that arrive during a refresh are
 * merged into one rerun, and recycle frees everything.
 */
package com.dalviNix.app.helpers

import android.graphics.Bitmap

import com.dalviNix.app.extensions.removeAllIf

import kotlin.math.min

import org.jetbrains.anko.doAsync

class MapImagesLoader(private val utils: FileUtils) {
    /**
     * Keyed by file index in sorted file name order; insertion order is kept. The frames and the
     * refresh flags are shared by the timer, main and refresh threads, so they change under the
     * loader's lock.
     */
    private val cachedFrames = linkedMapOf<Int, Pair<Bitmap?, String>>()
    /**
     * loading marks a refresh in progress, and loadAgain records that a request came in meanwhile.
     */
    private var loading = false
    private var loadAgain = false

    private var currIndex = 0

    init {
        val count = utils.getImagesCountFromStorage()

        (0..1).forEach {
            if (count > it) {
                val item = utils.getImageFromStorage(it)
                if (item != null) cachedFrames[it] = item
            }
        }
    }

    @Synchronized
    fun currFrame() = cachedFrames[currIndex]

    /**
     * Percent through the sequence, e.g. index 3 of 7 frames gives 3/6*100 = 50.
     */
    fun getProgress() = (currIndex.toFloat() / (utils.getImagesCountFromStorage() - 1)) * 100F

    @Synchronized
    private fun updateCachedList() {
        if (loading) {
            loadAgain = true
            return
        }

        loading = true

        doAsync {
            val count = utils.getImagesCountFromStorage()
            utils.fullFileNames()

            // With 20 frames and currIndex 18, the wrapped keys are 18, 19, 0 through 12.
            val range = currIndex .. currIndex + min(14, utils.getImagesCountFromStorage() - 1)
            val sublist = range.map { it % count }.toList()

            // Removal and recycling hold the lock so they cannot interleave with getFrame or
            // recycle.
            synchronized(this@MapImagesLoader) {
                cachedFrames.removeAllIf { key, _ -> sublist.indexOf(key) == -1 }.forEach { (_, value) ->
                    value.first?.recycle()
                }
            }

            // Decoding runs outside the lock so readers are not blocked; only the check and the
            // insert are locked.
            sublist.filter { synchronized(this@MapImagesLoader) { cachedFrames[it] == null } }.forEach {
                val item = utils.getImageFromStorage(it)
                if (item != null) synchronized(this@MapImagesLoader) { cachedFrames[it] = item }
            }

            synchronized(this@MapImagesLoader) {
                loading = false

                if (loadAgain) {
                    loadAgain = false
                    // This runs inside the lock, and updateCachedList locks the same object again,
                    // which the JVM allows.
                    updateCachedList()
                }
            }
        }
    }

    @Synchronized
    fun recycle() {
        cachedFrames.forEach { (_, value) ->
            value.first?.recycle()
        }

        cachedFrames.clear()
    }

    @Synchronized
    fun getFrame(played: Boolean): Pair<Bitmap?, String>? {
        val frame = currFrame()

        // The index advances only once the current frame is cached, so playback waits for a frame
        // still loading instead of skipping it.
        if (played && frame != null) {
            currIndex = (currIndex + 1) % utils.getImagesCountFromStorage()
            updateCachedList()
        }

        return frame
    }
}
