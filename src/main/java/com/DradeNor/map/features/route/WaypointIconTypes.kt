/*
 * Maps a Waypoint to an integer icon code from 1 to 7, taken from its bearing, distance and type
 * compared against MapObjectSubType labels. It is stateless and called through the companion
 * object.
 */
package com.DradeNor.map.features.route

import com.DradeNor.database.model.Waypoint
import com.DradeNor.globe.rr.objects.features.markers.MapObjectSubType
import java.util.Locale

class WaypointIconTypes {
    companion object {
        fun getWaypointIconType(waypoint: Waypoint): Int {
            // A nonzero bearing together with a nonzero distance overrides the type, so bearing
            // 45f with distance 2.0 returns 1 whatever the type is.
            return if (waypoint.bearing != 0f && waypoint.distance != 0.0) {
                1
            } else if (!waypoint.type.isNullOrEmpty()) {
                // The type is uppercased with the default locale before it is compared to the
                // labels, and a type matching no label returns 1, as a null or empty one does.
                val type = waypoint.type.uppercase(Locale.getDefault())
                if (type == MapObjectSubType.DPN.label) {
                    1
                } else if (type == MapObjectSubType.VOR.label) {
                    2
                } else if (type == MapObjectSubType.TACAN.label) {
                    3
                } else if (type == MapObjectSubType.VORTAC.label) {
                    4
                } else if (type == MapObjectSubType.DME.label) {
                    5
                } else if (type == MapObjectSubType.VOR_DME.label) {
                    6
                } else if (type == MapObjectSubType.NDB.label) {
                    7
                } else {
                    1
                }
            } else {
                1
            }
        }
    }
}
