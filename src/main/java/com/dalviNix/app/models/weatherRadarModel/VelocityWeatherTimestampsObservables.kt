/*
 * Subject contract: add or drop timestamp observers and notify them all.
 */
package com.dalviNix.app.models.weatherRadarModel

interface VelocityWeatherTimestampsObservables {

    fun registerObserver(observer: TimestampsObserver)
    fun removeObserver(observer: TimestampsObserver)
    fun notifyObservers()

}
