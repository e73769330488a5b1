/*
 * Adds a remove-by-predicate to mutable maps that returns the entries it removed.
 */
package com.dalviNix.app.extensions

fun <K, V> MutableMap<K, V>.removeAllIf(func: (K, V) -> Boolean) : Map<K, V> {
    val removed: MutableMap<K, V> = mutableMapOf()

    forEach {
        if (func.invoke(it.key, it.value))
            removed[it.key] = it.value
    }

    // Removing only after the scan keeps the map unchanged while it is iterated.
    removed.forEach { entry ->
        remove(entry.key)
    }

    return removed
}
