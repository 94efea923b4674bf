package com.DradeNor.globe.wg.layers

import com.DradeNor.globe.rr.objects.features.markers.MapObjectInfo

interface IWGLayerRouteAlternates : IWGLayer {

    fun updateAlternates()

    /**
     * ades, alt1 and alt2 may be null; the route lists are non-null but may be empty.
     */
    fun updateAlternates(ades: MapObjectInfo?,
                         alt1Route: List<MapObjectInfo>,
                         alt2Route: List<MapObjectInfo>,
                         alt1: MapObjectInfo?,
                         alt2: MapObjectInfo?)
}
