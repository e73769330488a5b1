/*
 * Gathers POIItem lists from several sources and calls onSuccess once every registered watcher has
 * reported and start has been called.
 */
package com.dalviNix.app.helpers

import com.dalviNix.app.models.POIItem

class TWClusterUpdateModule(private val onSuccess: (updateModule: TWClusterUpdateModule) -> Unit) {

    val items = mutableListOf<POIItem>()
    private var watchersCount: Int = 0
    private var started = false
    var needClear = false
        private set

    fun registerClear() {
        needClear = true
    }

    fun start() {
        started = true

        checkFinish()
    }

    private fun checkFinish() {
        // Example: two watchers plus start leave the count at 2. The second report drops it to 0
        // and fires onSuccess once. After that, started stays false until start is called again.
        if (started && watchersCount == 0) {
            started = false
            onSuccess(this)
        }
    }

    fun registerWatcher(func: (update: (items: List<POIItem>) -> Unit) -> Unit) {
        watchersCount++
        func(::finishWatcherWork)
    }

    private fun finishWatcherWork(newItems: List<POIItem>) {
        watchersCount--
        items.addAll(newItems)
        checkFinish()
    }
}
