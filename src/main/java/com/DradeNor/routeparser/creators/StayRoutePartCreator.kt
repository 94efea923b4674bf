/*
 * Builds a holding StayPart from a segment matching RouteRegexes.STAY, taking the point id from
 * group 1 and the duration from group 2.
 */
package com.DradeNor.routeparser.creators

import com.DradeNor.activity.quickfile.root.StayModeUtils
import unnamed.RoutePart
import unnamed.RouteRegexes
import unnamed.RouteSegmentBuilder
import unnamed.SegmentData
import unnamed.StayPart

class StayRoutePartCreator: RouteSegmentBuilder() {

    override fun createRoutePart(segment: String, dbData: List<Any>, segmentData: SegmentData): List<RoutePart> {

        val pattern = RouteRegexes.STAY
        val stayMatcher = pattern.find(segment)
        if (stayMatcher != null) {
            val stayPointId = stayMatcher.groupValues[1]
            val duration = stayMatcher.groupValues[2]
            // Both groups must be non-empty; otherwise, or when nothing matches, the result is
            // empty. The database data and segmentData are not used.
            if (stayPointId.isNotEmpty() && duration.isNotEmpty()) {
                return listOf(StayPart(segment, mutableListOf(), stayPointId,
                    StayModeUtils().formatStayTime(duration), "HOLDING"))
            }
        }

        return emptyList()
    }
}
