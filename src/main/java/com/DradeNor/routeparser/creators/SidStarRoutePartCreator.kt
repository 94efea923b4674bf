/*
 * Matches SidStarPart objects from the database data whose route string equals the segment name
 * and converts each with toRoutePart. A segment carrying a bearing or distance produces nothing,
 * and no setupPoint call is made.
 */
package com.DradeNor.routeparser.creators

import unnamed.RoutePart
import unnamed.RouteSegmentBuilder
import unnamed.SegmentData
import unnamed.SidStarPart

class SidStarRoutePartCreator: RouteSegmentBuilder() {

    override fun createRoutePart(segment: String, dbData: List<Any>, segmentData: SegmentData): List<RoutePart> {

        if (((segmentData.bearing) != 0f) || ((segmentData.distance) != 0f)) {
            return emptyList()
        }

        val procedures = dbData.filterIsInstance(SidStarPart::class.java)
        val filteredProcedures = procedures.filter { it.toRouteString() == segmentData.name }
        return filteredProcedures.map { it.toRoutePart() }
    }
}
