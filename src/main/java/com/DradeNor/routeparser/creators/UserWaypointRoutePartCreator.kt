/*
 * Resolves a double-quoted segment name to user waypoints from the database data. Each match
 * becomes a UserWaypointPart and is passed through setupPoint. Segments with a bearing or distance
 * are rejected. toUserWaypointPart rebuilds the quoted segment text from the stored name and flags
 * deleted waypoints with issue 108.
 */
package com.DradeNor.routeparser.creators

import android.location.Location
import com.DradeNor.database.model.UserWaypoint
import unnamed.LocationUtils
import unnamed.RoutePart
import unnamed.RouteSegmentBuilder
import unnamed.SegmentData
import unnamed.UserWaypointPart

class UserWaypointRoutePartCreator : RouteSegmentBuilder() {

    override fun createRoutePart(segment: String, dbData: List<Any>, segmentData: SegmentData): List<RoutePart> {

        if (((segmentData.bearing) != 0f) || ((segmentData.distance) != 0f)) {
            return emptyList()
        }

        // user waypoints are referenced by their name in double quotes
        val strippedSegmentDataName = segmentData.name.trim('"')

        val userWaypoints = dbData.filterIsInstance(UserWaypoint::class.java)
        // The quote check gives the same answer for every waypoint, so an unquoted HOME matches
        // none, even a waypoint named HOME. trim removes all leading and trailing quotes, so
        // "HOME" is compared as HOME.
        val filteredUserWaypoints = userWaypoints.filter {
            segmentData.name.startsWith("\"") && segmentData.name.endsWith("\"") &&
                    strippedSegmentDataName == it.waypointName
        }.map { toUserWaypointPart(it) }
        filteredUserWaypoints.forEach {  setupPoint(it, segmentData) }
        return filteredUserWaypoints
    }

    companion object {
        fun toUserWaypointPart(userWaypoint: UserWaypoint): UserWaypointPart {
            val majorCode = userWaypoint.waypointName
            val segment = "\"" + userWaypoint.waypointName + "\""
            val location = Location("")
            LocationUtils.setCoordinates(location, userWaypoint.lat, userWaypoint.lon)
            val part = UserWaypointPart(majorCode, segment, location, userWaypoint)
            if (userWaypoint.isDeleted) {
                part.addIssue(108)
            }
            return part
        }
    }
}
