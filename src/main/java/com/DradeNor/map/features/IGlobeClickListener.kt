/*
 * Callback contract for globe interaction: short and long taps on the globe or on markers,
 * selection of a route point, taps outside, and movement start, continue and stop with a flag for
 * user motion, plus idle start and stop.
 */
package com.DradeNor.map.features

import android.location.Location

import com.DradeNor.globe.rr.objects.features.markers.MapObjectInfo

import com.dradenor.routeparser.model.IRoutePoint

interface IGlobeClickListener {

    fun onGlobeShortClick(location: Location)
    fun onGlobeLongClick(location: Location)
    fun onMarkerShortClick(mapObjectInfo: MapObjectInfo)
    fun onMarkerLongClick(mapObjectInfo: MapObjectInfo)
    fun onPointSelect(routePoint: IRoutePoint)
    fun userDidTapOutside()

    fun globeDidMove()
    fun globeDidStartMoving(userMotion: Boolean)
    fun globeDidStopMoving(userMotion: Boolean)

    fun onGlobeStartIdle()
    fun onGlobeStopIdle()
}
