/*
 * Location presenter tied to start and stop that exposes the latest fix, possibly null, and can
 * focus the map on a location.
 */
package com.DradeNor.map.features.location

import android.location.Location

import com.DradeNor.map.features.LifeCyclePresenter

interface CurrentLocationPresenter : LifeCyclePresenter {
    fun actionFocusOnLocation(location: Location)
    val currentLocation: Location?
}
