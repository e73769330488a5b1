/*
 * Singleton that holds the radar timestamp lists and passes itself to each registered observer.
 * Callers assign the lists first, then call notifyObservers.
 */
package com.dalviNix.app.models.weatherRadarModel

import java.util.concurrent.CopyOnWriteArrayList

object VelocityWeatherRadarTimestamps : VelocityWeatherTimestampsObservables {

    var allTimeStamps: List<TimestampsItem>? = null

    var futureTimeStamps: List<ValidTimes> = emptyList()

    // Registered and removed on the main thread while replies notify from network threads.
    private val observers = CopyOnWriteArrayList<TimestampsObserver>()

    fun currentTimestamp() : TimestampsItem? {
        // This throws NoSuchElementException if the list is set but empty; it returns null only
        // while the list is null.
        return allTimeStamps?.last()
    }


    override fun registerObserver(observer: TimestampsObserver) {
        if (!observers.contains(observer))
            observers.add(observer)
    }

    override fun removeObserver(observer: TimestampsObserver) {
        if (observers.contains(observer))
            observers.remove(observer)
    }

    override fun notifyObservers() {
        for (observer in observers)
            observer.timestampsChanged(this)
    }
}
