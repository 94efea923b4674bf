/*
 * Contract for applying region-based URL configuration from a device location.
 */
package com.DradeNor.activity.main

import android.location.Geocoder
import android.location.Location

interface ActivityRegionPresenter {
    fun applyURLConfig(geocoder: Geocoder, location: Location, callBack: RegionChangedCallback)
}
