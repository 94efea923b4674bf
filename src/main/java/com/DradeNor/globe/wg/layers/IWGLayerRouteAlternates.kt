package com.DradeNor.globe.wg.layers

import com.DradeNor.globe.rr.objects.features.markers.MapObjectInfo

interface IWGLayerRouteAlternates : IWGLayer {

    fun updateAlternates()

    /**
     * alt1 and alt2 may be null, and so may the alternate route lists.
     */
    fun updateAlternates(ades: MapObjectInfo,
                         alt1Route: List<MapObjectInfo>?,
                         alt2Route: List<MapObjectInfo>?,
                         alt1: MapObjectInfo?,
                         alt2: MapObjectInfo?)
}
