package utils

import com.DradeNor.routeparser.creators.CoordinateRoutePartCreator
import unnamed.AirportBDPart
import unnamed.BaseStayPoint
import unnamed.RoutePart
import unnamed.RoutePoint2
import unnamed.RouteParser
import unnamed.StayPart
import unnamed.WaypointBDPart

fun convertWaypointsBDToCoordinates(parseResult: RouteParser.RouteParseResult) {
    val convertedParts = parseResult.routeParts.map { p: RoutePart ->
        convertWaypointsBDToCoordinates(p)
    }
    // Map builds the whole new list before clear, so the list is replaced in place and keeps its
    // order.
    parseResult.routeParts.clear()
    parseResult.routeParts.addAll(convertedParts)
}

/**
 * Replaces waypoint and airport database parts with plain coordinate parts,
 * also for the start and end points of a stay part.
 */
fun convertWaypointsBDToCoordinates(part: RoutePart): RoutePart {
    return when (part) {
        is WaypointBDPart,
        is AirportBDPart -> {
            // Both matched types must be RoutePoint2, or this cast throws.
            val point = part as RoutePoint2
            val location = point.location
            val coordinatesPart = CoordinateRoutePartCreator.createCoordinate(location)
            // The index and instructions are carried over so the coordinate part stands in the
            // same place.
            coordinatesPart.routePartIndex = part.routePartIndex
            coordinatesPart.addInstructions(point.instructions)
            coordinatesPart
        }

        is StayPart -> {
            val startPoint: RoutePoint2 =
                (part.startPoint as BaseStayPoint).point
            val endPoint: RoutePoint2 =
                (part.endPoint as BaseStayPoint).point
            // Each stay point's inner point goes through the same conversion, and anything that is
            // not a database part comes back unchanged.
            val startPoint2: RoutePoint2 =
                BaseStayPoint(convertWaypointsBDToCoordinates(startPoint) as RoutePoint2, true)
                    .apply {
                        routePartIndex = startPoint.routePartIndex
                        addInstructions(startPoint.instructions)
                    }
            val endPoint2: RoutePoint2 =
                BaseStayPoint(convertWaypointsBDToCoordinates(endPoint) as RoutePoint2, false)
                    .apply {
                        routePartIndex = endPoint.routePartIndex
                        addInstructions(endPoint.instructions)
                    }

            // A null comment becomes an empty string.
            StayPart(
                part.name,
                listOf(startPoint2, endPoint2),
                part.stayPointId,
                part.duration,
                part.remark ?: ""
            )

        }
        else -> part
    }
}
