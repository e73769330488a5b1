/*
 * Runs callback-style tasks, each handed a completion function, and reports progress through
 * onProgress. sync() starts all tasks at once, while asyncCall() chains them so each task starts
 * only after the previous one completes, then invokes onSuccess(true).
 */
package com.dalviNix.app.extensions

import android.content.Context
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

class Queue(private val onProgress: (Number) -> Unit) {

    private val elements: MutableList<(completed: (Boolean) -> Unit) -> Unit> = mutableListOf()
    private var delay: Long = 0
    private var callOnUI: Context? = null
    private var async = true
    private var onSuccess: ((Boolean) -> Unit)? = null

    val lock = ReentrantLock()

    var progress = 0

    fun add(func: (completed: (Boolean) -> Unit) -> Unit) {
        elements.add(func)
    }

    fun sync() {
        elements.forEach {
            it {
                lock.withLock {
                    progress += 1
                    // Integer division: with 3 tasks, completions 1 and 2 report 0, and only the
                    // third reports 1.
                    onProgress(progress / elements.size)
                }
            }
        }
    }

    fun asyncCall(onSuccess: (Boolean) -> Unit) {
        this.onSuccess = onSuccess
        processIt()
    }

    private fun processIt(step: Int = 0) {
        onProgress(progress / elements.size)
        if (step < elements.size) {
            elements[step]({
                progress += 1
                // progress doubles as the next step index, and the Boolean passed to completion is
                // ignored.
                processIt(progress)
            })
        } else {
            onSuccess?.invoke(true)
        }
    }
}
