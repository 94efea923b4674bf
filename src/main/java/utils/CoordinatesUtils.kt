/*
 * Rewrites parsed routes so that waypoint and airport database parts become plain coordinate
 * parts. The list overload maps every part through the single-part converter and puts the results
 * back into routeParts. Stay parts recurse into their start and end points, and other parts pass
 * through unchanged.
 */
package utils

import com.DradeNor.routeparser.creators.CoordinateRoutePartCreator
import unnamed.AirportBDPart
import unnamed.BaseStayPoint
import unnamed.RoutePart
import com.dradenor.routeparser.model.IRoutePoint
import unnamed.RouteParser
import unnamed.StayPart
import unnamed.WaypointBDPart

fun convertWaypointsBDToCoordinates(parseResult: RouteParser.RouteParseResult) {
    val convertedParts = parseResult.routeParts.map { p: RoutePart ->
        convertWaypointsBDToCoordinates(p)
    }
    // The converted list is fully built before clearing, because the map reads the original parts.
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
            // Both matched types must be IRoutePoint, or this cast throws.
            val point = part as IRoutePoint
            val location = point.location
            val coordinatesPart = CoordinateRoutePartCreator.createCoordinate(location)
            // The new part keeps the source part's route index and instructions, so ordering and
            // instructions survive the swap.
            coordinatesPart.routePartIndex = part.routePartIndex
            coordinatesPart.addInstructions(point.instructions)
            coordinatesPart
        }

        is StayPart -> {
            // Both endpoints must be BaseStayPoint, or the cast throws ClassCastException.
            val startPoint: IRoutePoint =
                (part.startPoint as BaseStayPoint).point
            val endPoint: IRoutePoint =
                (part.endPoint as BaseStayPoint).point
            // The inner point is converted and rewrapped, with true for the start wrapper and
            // false for the end one.
            val convertedStartPoint: IRoutePoint =
                BaseStayPoint(convertWaypointsBDToCoordinates(startPoint) as IRoutePoint, true)
                    .apply {
                        routePartIndex = startPoint.routePartIndex
                        addInstructions(startPoint.instructions)
                    }
            val convertedEndPoint: IRoutePoint =
                BaseStayPoint(convertWaypointsBDToCoordinates(endPoint) as IRoutePoint, false)
                    .apply {
                        routePartIndex = endPoint.routePartIndex
                        addInstructions(endPoint.instructions)
                    }

            // A null remark becomes an empty string.
            StayPart(
                part.name,
                listOf(convertedStartPoint, convertedEndPoint),
                part.stayPointId,
                part.duration,
                part.remark ?: ""
            )

        }
        else -> part
    }
}
