/*
 * Selects AirwayPart objects from the database data whose route string equals the segment name.
 * They are returned as they are, without setupPoint, and segments carrying a bearing or distance
 * match nothing.
 */
package com.DradeNor.routeparser.creators

import unnamed.AirwayPart
import unnamed.RoutePart
import unnamed.RouteSegmentBuilder
import unnamed.SegmentData

class AirwayRoutePartCreator: RouteSegmentBuilder() {

    override fun createRoutePart(segment: String, dbData: List<Any>, segmentData: SegmentData): List<RoutePart> {

        if (((segmentData.bearing) != 0f) || ((segmentData.distance) != 0f)) {
            return emptyList()
        }

        val airways = dbData.filterIsInstance(AirwayPart::class.java)
        return airways.filter { it.toRouteString() == segmentData.name }
    }
}
