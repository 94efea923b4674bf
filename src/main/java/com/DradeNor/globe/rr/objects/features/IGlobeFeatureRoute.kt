/*
 * Route contract. The overload with arguments stores the route and endpoints for show, and the
 * bare updateRoute redraws them.
 */
package com.DradeNor.globe.rr.objects.features

import com.DradeNor.globe.rr.objects.IGlobeFeature
import com.DradeNor.globe.rr.objects.features.markers.MapObjectInfo

interface IGlobeFeatureRoute : IGlobeFeature {

    fun updateRoute(points: List<MapObjectInfo>, adep: MapObjectInfo?, ades: MapObjectInfo?)

    fun updateRoute()
}
