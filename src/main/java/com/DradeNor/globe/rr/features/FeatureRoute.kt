/*
 * Route drawing contract. It shows or hides the main route with an optional departure and
 * destination, and alternates tied to a required destination.
 */
package com.DradeNor.globe.rr.features

import com.DradeNor.globe.rr.objects.features.markers.MapObjectInfo

interface FeatureRoute {

    fun showRoute(points: List<MapObjectInfo>, adep: MapObjectInfo?, ades: MapObjectInfo?)

    fun hideRoute()

    fun showAlternates(ades: MapObjectInfo, alternate1RouteParts: List<MapObjectInfo>?, alternate2RouteParts: List<MapObjectInfo>?, alternate1: MapObjectInfo?, alternate2: MapObjectInfo?)

    fun hideAlternates()
}
