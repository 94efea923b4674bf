package com.DradeNor.globe.wg.layers.weather

import com.DradeNor.globe.wg.layers.IWGLayer

/**
 * WG weather layer common definition
 */
interface IWGWxLayer : IWGLayer {

    /**
     * Update the layer of type group to nextState;
     * @param nextState layer group
     */
    fun showByType(nextState: Int)

    /**
     * Update the weather layers
     * @param newTimePoints calculated time points
     */
    fun updateLayers(newTimePoints: List<String>)

    fun update()

    /**
     * Return time points which user can see
     *
     * @return list of displayed points. Null if has no points to show
     */
    val timePoints: List<String>?

    /**
     * Show a set of layers with given timePoint to animate
     *
     * @param timePoint time point to show
     */
    fun showTimePoint(timePoint: Int)

    /**
     * Starts the weather animation cycle. Shows animation frames sequentially
     *
     * */
    fun startWeatherAnimation()

    /**
     * Stops the weather animation cycle.
     *
     * @return Last displayed index
     * */
    fun stopWeatherAnimation(): Int

    /**
     * Stops the timer to refresh the list of available timePoints
     *
     * */
    fun stopAutomaticTimePointsRefresh()

    /**
     * time points downloading progress listener
     */
    interface OnDownloadTimePointListener {
        fun onStartedLoading(timePoint: Int, time: String)
        fun onDownloaded(timePoint: Int)
        fun onNoInternetConnection(timePoint: Int)
        fun onNoRequiredTimePoint(timePoint: Int)
        fun isDownloading()
        fun onIdle()
    }
}
