/*
 * Builds offset waypoint parts, and runs only when the segment has a nonzero bearing or distance.
 * It keeps the Waypoint rows whose ident equals the segment ident and shifts each location by that
 * bearing and distance. Each part is labelled with the segment text plus the bearing and distance
 * names, then passed to setupPoint.
 */
package com.DradeNor.routeparser.creators

import com.DradeNor.activity.quickfile.CalculationUtils
import com.DradeNor.createGoogleLocation
import com.DradeNor.database.model.Waypoint
import unnamed.LocationUtils
import unnamed.RoutePart
import unnamed.RouteSegmentBuilder
import unnamed.SegmentData
import unnamed.WaypointBDPart

class WaypointBDRoutePartCreator: RouteSegmentBuilder() {

    override fun createRoutePart(segment: String, dbData: List<Any>, segmentData: SegmentData): List<RoutePart> {
        return if (segmentData.bearing == 0F && segmentData.distance == 0F) emptyList()
        else dbData.filterIsInstance<Waypoint>()
            .filter { it.ident == segmentData.ident }
            .let {
                // The distance is truncated before naming, so 12.9 is named as 12.
                val newSegment = segment + CalculationUtils.bearingToName(segmentData.bearing) + CalculationUtils.milesToName(segmentData.distance.toInt())
                it.map { waypoint -> toWaypointBDPart(waypoint, newSegment, segmentData.bearing, segmentData.distance) }
            }
            .onEach { setupPoint(it, segmentData) }
    }

    companion object {
        fun toWaypointBDPart(waypoint: Waypoint, segment: String, bearing: Float, distance: Float): WaypointBDPart {
            val urn = waypoint.urn
            val location = waypoint.location
            LocationUtils.moveByBearingAndDistance(location, bearing, distance)
            return WaypointBDPart(urn, segment, location, waypoint)
        }

        /**
         * Unlike toWaypointBDPart, this applies no offset and takes its segment text from the
         * waypoint itself; the !! throws if toRouteString returns null.
         */
        fun toWaypointDBPart(waypoint: Waypoint): WaypointBDPart {
            val urn = waypoint.urn
            val segment = waypoint.toRouteString()!!
            val location = createGoogleLocation(waypoint.lat, waypoint.lon)
            return WaypointBDPart(urn, segment, location, waypoint)
        }
    }

}
