/*
 * Contract for a source that fetches weather time points, can be stopped and resumed, and reports
 * through OnFetchListener.
 */
package com.DradeNor.globe.wg.layers.weather

interface WeatherTileProvider {
    interface OnFetchListener {
        fun onNoInternetConnection()
        fun onFinish(timePoints: List<String>)
        fun onError(error: String)
    }

    fun startRequesting()
    fun resumeRequesting()
    fun stopRequesting()
    fun isResumed(): Boolean
}
