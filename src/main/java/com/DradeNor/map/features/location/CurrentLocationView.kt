/*
 * Callbacks for fixes and for the permission and settings checks the location presenter runs on
 * start.
 */
package com.DradeNor.map.features.location

import android.location.Location

interface CurrentLocationView {
    fun onLocationUpdates(location: Location)
    fun onNoRequiredPermissions(permissions: Array<String>)
    fun onLocationDisabled()
    fun onGpsProviderDisabled()
    fun onLocationEnabled()
}
