/*
 * Carries a timestamp order id and a fetch state, which WeatherRadarPresenterImpl compares against
 * the companion constants to choose view updates.
 */
package com.DradeNor.map.features.weather

class EventFetchingWeatherTimeFrame(val currentTimeStampOrderId: Int, val state: Int) {

    fun getTimestampId(): Int {
        return currentTimeStampOrderId
    }

    companion object {
        const val STATE_DEFAULT = 0

        const val STATE_DOWNLOADING = 1

        const val STATE_ERROR_NO_CONNECTION = 2

        /**
         * Weather radar has been turned off
         */
        const val STATE_TURNED_OFF = 3
    }
}
