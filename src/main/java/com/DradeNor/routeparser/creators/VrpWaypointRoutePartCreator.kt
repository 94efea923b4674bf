/*
 * Builds VRP waypoint parts only for a segment with no bearing or distance offset. It keeps the
 * VrpWaypoint rows whose ident or name matches the quoted segment ident, converts each with
 * toVrpWaypointPart and runs setupPoint on it. Any offset yields an empty list.
 */
package com.DradeNor.routeparser.creators

import android.location.Location

import com.DradeNor.database.model.VrpWaypoint
import unnamed.LocationUtils
import unnamed.RoutePart
import unnamed.RouteSegmentBuilder
import unnamed.SegmentData
import unnamed.VrpWaypointPart

class VrpWaypointRoutePartCreator: RouteSegmentBuilder() {

    override fun createRoutePart(
        segment: String,
        dbData: List<Any>,
        segmentData: SegmentData
    ): List<RoutePart> {
        return if (segmentData.bearing == 0F && segmentData.distance == 0F) {
            val ident = segmentData.ident
            dbData.filterIsInstance<VrpWaypoint>()
                .filter {
                    // Only a quoted ident can match: "ABC" is trimmed to ABC and compared with
                    // both ident and name, while an unquoted ABC matches nothing.
                    ident.startsWith('\"') && ident.endsWith('\"') && (ident.trim('\"') == it.ident || ident.trim('\"') == it.name)
                }
                .map { toVrpWaypointPart(it) }
                .onEach { setupPoint(it, segmentData) }
        } else emptyList()
    }

    companion object {
        fun toVrpWaypointPart(vrpWaypoint: VrpWaypoint): VrpWaypointPart {
            val code = vrpWaypoint.ident
            val segment = "\"${vrpWaypoint.ident}\""
            val location = Location("").apply { LocationUtils.setCoordinates(this, vrpWaypoint.lat, vrpWaypoint.lon) }

            return VrpWaypointPart(code, segment, location, vrpWaypoint)
        }
    }
}
