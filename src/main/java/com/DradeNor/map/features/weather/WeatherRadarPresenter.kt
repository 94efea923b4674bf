package com.DradeNor.map.features.weather

import com.DradeNor.map.features.LifeCyclePresenter

/**
 * The implementation batches repeated calls within 500 ms, and the last value wins.
 */
interface WeatherRadarPresenter : LifeCyclePresenter {
    fun actionShowWxState(wxState: Int)
    /**
     * Start or stop weather radar animation depending on its current state
     */
    fun actionStartStopWeatherAnimation()

    fun actionStopWeatherAnimation()

    fun actionShowTimePoint(timePoint: Int)
}
