/*
 * Feeds the user's own waypoints of a given type within each tile's bounds to the base waypoint
 * layer. They are drawn with maximum layout importance, draw priority 70100 and no cluster
 * generator.
 */
package com.DradeNor.globe.wg.layers.helpers

import com.DradeNor.database.WaypointMapInfoProvider
import com.DradeNor.globe.rr.objects.features.markers.MapObjectInfo
import com.DradeNor.globe.wg.layers.IGlobeController
import com.mousebird.maply.ClusterGenerator
import com.mousebird.maply.MaplyTileID
import com.mousebird.maply.MarkerInfo
import com.mousebird.maply.ScreenMarker

class WGLayerUserWaypointsHelper(
    wgGlobeController: IGlobeController,
    currentState: Int
) : BaseLayerWaypointsHelper(wgGlobeController, currentState) {
    /**
     * One instance is shared by every getMarkerInfo call, which resets the same three settings on
     * it each time.
     */
    private val markerInfo = MarkerInfo()

    override fun getMapObjects(
        left: Double,
        top: Double,
        right: Double,
        bottom: Double,
        mapObjectType: Int,
        maplyTileID: MaplyTileID
    ): List<MapObjectInfo> {
        return WaypointMapInfoProvider
            .getUserWaypointsInSectorByType(left, top, right, bottom, mapObjectType)
    }


    override fun getMarkerInfo(): MarkerInfo {
        markerInfo.setLayoutImportance(Float.MAX_VALUE)
        markerInfo.setClusterGroup(-1)
        markerInfo.setDrawPriority(70100)
        return markerInfo
    }

    override fun createMarker(
        isSelectable: Boolean,
        mapObjectInfo: MapObjectInfo,
        userObject: MapObjectInfo,
        importance: Float
    ): ScreenMarker {
        // The caller's importance is discarded, so each user waypoint marker gets Float.MAX_VALUE.
        return super.createMarker(
            isSelectable, mapObjectInfo, userObject, Float.MAX_VALUE
        )
    }

    /**
     * No cluster generator is supplied for these markers.
     */
    override fun getClusterGenerator(): ClusterGenerator? = null
}
