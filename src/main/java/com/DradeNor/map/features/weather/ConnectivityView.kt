package com.DradeNor.map.features.weather

import com.DradeNor.dialogs.OnActionClickListener

/**
 * The presenter shows the not-available prompt when the feature status is unavailable, and its
 * positive click opens the shop.
 */
interface ConnectivityView {
    /**
     * Show that have no internet connection
     */
    fun onShowNoInternetConnection()

    /**
     * Internet connected
     */
    fun onShowConnected()

    /**
     * Draw a warning that weather is in disabled state
     *
     * @param actionClickListener handle click on Buy Button
     */
    fun onDrawWeatherRadarNotAvailable(actionClickListener: OnActionClickListener)

    /**
     * Feature status request in progress
     */
    fun onDrawWeatherRadarNotReady()
}
