/*
 * Supplies waypoints only for tiles that reach into the polar regions, replacing the tile's own
 * extent with the whole 85° to 90° cap of that hemisphere. Every other tile gets an empty list,
 * and left and right are not used.
 */
package com.DradeNor.globe.wg.layers.helpers

import com.DradeNor.database.WaypointMapInfoProvider
import com.DradeNor.globe.rr.objects.features.markers.MapObjectInfo
import com.DradeNor.globe.wg.layers.IGlobeController
import com.mousebird.maply.MaplyTileID

class WGLayerPolarRegionWaypointsHelper(
    wgGlobeController: IGlobeController,
    currentState: Int
) : BaseLayerWaypointsHelper(wgGlobeController, currentState) {

    companion object {
        const val POLAR_WAYPOINTS_LIMIT = 100
        const val DEGREE_180 = 180.0
        const val DEGREE_80  =  80.0
        const val DEGREE_90  =  90.0
        const val DEGREE_85  =  85.0
    }

    override fun getMapObjects(
        left: Double,
        top: Double,
        right: Double,
        bottom: Double,
        mapObjectType: Int,
        maplyTileID: MaplyTileID
    ): List<MapObjectInfo> {
        // A tile with top 82 and bottom 78 matches through top >= 80 and counts as north. A tile
        // with top -70 and bottom -86 matches through bottom <= -85 and counts as south, so its
        // query runs from -85 down to -90.
        if (top >= DEGREE_80 ||
            bottom >= DEGREE_85 ||
            top <= -DEGREE_80 ||
            bottom <= -DEGREE_85) {
            val north = top >= DEGREE_80 || bottom >= DEGREE_85
            // Queries the 85°–90° band of the tile's hemisphere across all longitudes, capped at
            // POLAR_WAYPOINTS_LIMIT results.
            return WaypointMapInfoProvider
                .getWaypointsInSectorByType(
                    -DEGREE_180,
                    if (north) DEGREE_90 else -DEGREE_85,
                    DEGREE_180,
                    if (north) DEGREE_85 else -DEGREE_90,
                    mapObjectType,
                    POLAR_WAYPOINTS_LIMIT
                )
        }
        return ArrayList()
    }
}
