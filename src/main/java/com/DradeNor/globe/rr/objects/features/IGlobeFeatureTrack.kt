/*
 * Track contract. updateTrack supplies the points that a later show draws.
 */
package com.DradeNor.globe.rr.objects.features

import com.DradeNor.globe.rr.objects.IGlobeFeature
import com.DradeNor.globe.rr.objects.features.markers.MapObjectInfo

interface IGlobeFeatureTrack : IGlobeFeature {

    fun updateTrack(trackPoints: List<MapObjectInfo>)
}
