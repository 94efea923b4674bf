/*
 * Selects AirwayNatPart objects already present in the database data whose route string equals the
 * segment name. They are returned unchanged and without setupPoint, and segments with a bearing or
 * distance yield nothing.
 */
package com.DradeNor.routeparser.creators

import unnamed.AirwayNatPart
import unnamed.RoutePart
import unnamed.RouteSegmentBuilder
import unnamed.SegmentData

class AirwayNatRoutePartCreator: RouteSegmentBuilder() {

    override fun createRoutePart(segment: String, dbData: List<Any>, segmentData: SegmentData): List<RoutePart> {

        if (((segmentData.bearing) != 0f) || ((segmentData.distance) != 0f)) {
            return emptyList()
        }

        val airwayNats = dbData.filterIsInstance(AirwayNatPart::class.java)
        return airwayNats.filter { it.toRouteString() == segmentData.name }
    }
}
