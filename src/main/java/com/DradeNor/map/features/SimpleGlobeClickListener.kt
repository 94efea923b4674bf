/*
 * Open no-op implementation of IGlobeClickListener. Every callback has an empty body, so a
 * subclass overrides only the events it needs and all other events are silently ignored. A new
 * method added to the interface must also get an empty override here, or subclasses stop
 * compiling.
 */
package com.DradeNor.map.features

import android.location.Location

import com.DradeNor.globe.rr.objects.features.markers.MapObjectInfo

import com.dradenor.routeparser.model.IRoutePoint

open class SimpleGlobeClickListener : IGlobeClickListener {
    override fun onGlobeShortClick(location: Location) {}
    override fun onGlobeLongClick(location: Location) {}
    override fun onMarkerShortClick(mapObjectInfo: MapObjectInfo) {}
    override fun onMarkerLongClick(mapObjectInfo: MapObjectInfo) {}
    override fun onPointSelect(routePoint: IRoutePoint) {}
    override fun userDidTapOutside() {}

    override fun globeDidMove() {}
    override fun globeDidStartMoving(userMotion: Boolean) {}
    override fun globeDidStopMoving(userMotion: Boolean) {}
    override fun onGlobeStartIdle() {}
    override fun onGlobeStopIdle() {}
}
