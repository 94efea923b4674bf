/*
 * Extends the base layer with two route updates: one without arguments, one with route parts and
 * optional endpoints.
 */
package com.DradeNor.globe.wg.layers

import com.DradeNor.globe.rr.objects.features.markers.MapObjectInfo

interface IWGLayerRoute : IWGLayer {

    fun updateRoute()

    fun updateRoute(routeParts: List<MapObjectInfo>, adep: MapObjectInfo?, ades: MapObjectInfo?)
}
