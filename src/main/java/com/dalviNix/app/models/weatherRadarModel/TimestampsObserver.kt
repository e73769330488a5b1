/*
 * Callback that receives the shared timestamps object whenever that object notifies its observers.
 */
package com.dalviNix.app.models.weatherRadarModel

interface TimestampsObserver {
    fun timestampsChanged(timeStamps: VelocityWeatherRadarTimestamps)
}
