/*
 * Alternates contract. The overload with arguments stores a required destination plus optional
 * alternates and their route parts for show. The bare updateAlternates redraws what is stored.
 */
package com.DradeNor.globe.rr.objects.features

import com.DradeNor.globe.rr.objects.IGlobeFeature
import com.DradeNor.globe.rr.objects.features.markers.MapObjectInfo

interface IGlobeFeatureRouteAlternates : IGlobeFeature {

    fun updateAlternates(ades: MapObjectInfo, alternate1RouteParts: List<MapObjectInfo>?, alternate2RouteParts: List<MapObjectInfo>?, alternate1: MapObjectInfo?, alternate2: MapObjectInfo?)

    fun updateAlternates()
}
