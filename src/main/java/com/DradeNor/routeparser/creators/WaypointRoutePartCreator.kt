/*
 * Builds plain waypoint parts for a segment with zero bearing and zero distance. Waypoint rows
 * whose ident equals the segment ident exactly become WaypointPart values and pass through
 * setupPoint, and any offset yields an empty list.
 */
package com.DradeNor.routeparser.creators

import com.DradeNor.createGoogleLocation
import com.DradeNor.database.model.Waypoint
import unnamed.RoutePart
import unnamed.RouteSegmentBuilder
import unnamed.SegmentData
import unnamed.WaypointPart

class WaypointRoutePartCreator: RouteSegmentBuilder() {

    override fun createRoutePart(
        segment: String,
        dbData: List<Any>,
        segmentData: SegmentData
    ): List<RoutePart> {
        return if (segmentData.bearing == 0F && segmentData.distance == 0F) {
            dbData.filterIsInstance<Waypoint>()
                .filter {
                    it.ident == segmentData.ident
                }
                .map { toWaypointPart(it) }
                .onEach { setupPoint(it, segmentData) }
        }
        else emptyList()
    }

    companion object {
        fun toWaypointPart(waypoint: Waypoint): WaypointPart {
            val urn = waypoint.urn
            // A null type becomes an empty string, and surrounding spaces are trimmed before
            // typeFromString.
            val code = WaypointPart.typeFromString(waypoint.type?.trim() ?: "")
            val ident = waypoint.ident
            val location = createGoogleLocation(waypoint.lat, waypoint.lon)
            return WaypointPart(urn, code, ident, location, waypoint)
        }
    }

}
