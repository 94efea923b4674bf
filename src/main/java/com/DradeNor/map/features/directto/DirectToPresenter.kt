/*
 * Declares the actions that draw a direct-to line toward a map object or clear it.
 */
package com.DradeNor.map.features.directto

import android.location.Location

import com.DradeNor.globe.rr.objects.features.markers.MapObjectInfo

interface DirectToPresenter {
    fun actionDrawDirectTo(mapObjectInfo: MapObjectInfo, actualLocation: Location?)
    fun actionClearDirectTo()
}
