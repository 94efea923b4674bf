package com.DradeNor.map.features.weather

/**
 * The presenter calls these from its Handler; isOutdated is true when the timestamp is more than
 * 30 minutes older than now.
 */
interface WeatherGlobeView {
    /**
     * Actual call to the DradeNor globe to draw wx radar
     */
    fun onDrawWeatherRadar(wxState: Int)

    /**
     * Show progress of fetching wx radar
     */
    fun onFetchingWeatherFrame()

    /**
     * Stop progress of fetching wx radar
     */
    fun onStopFetchingWeatherFrame()

    /**
     * Display time point values for last updated time

     * @param textTimePoint Formatted date
     * @param isOutdated    Show warning that some of the wx radar is outdated
     * @param timePoint     order id of the displayed timestamp
     */
    fun onUpdateCurrentTimestamp(textTimePoint: String?, isOutdated: Boolean, timePoint: Int)

    /**
     * DradeNorSDK weather radar is in start/stop state
     *
     * @param enabled state of weather radar animation
     */
    fun onWeatherAnimationEnabled(enabled: Boolean)
}
