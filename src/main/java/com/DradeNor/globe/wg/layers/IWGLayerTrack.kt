/*
 * Extends the base layer with a call that receives track points.
 */
package com.DradeNor.globe.wg.layers

import com.DradeNor.globe.rr.objects.features.markers.MapObjectInfo

interface IWGLayerTrack : IWGLayer {
    fun updateTrack(trackPoints: List<MapObjectInfo>)
}
