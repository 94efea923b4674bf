package com.DradeNor.activity.quickfile.root.insert

import android.location.Location
import android.util.Pair
import unnamed.RoutePart
import com.dradenor.routeparser.model.IRoutePoint
import unnamed.StayPart

/**
 * Helper class for calculation closest legs of a route point
 */
object ClosestLegUtil {

    /**
     * Calculate distance between X point and leg from A to B
     */
    private fun calculateDistance(locationA: Location, locationB: Location, locationX: Location): Double {
        // if X point equal with A or B points then we calculate only distance between A and B
        return if (locationA == locationX || locationB == locationX) {
            // When X coincides with an endpoint the excess formula below would give 0. Returning
            // the leg length instead stops every leg touching X from tying at 0.
            locationA.distanceTo(locationB).toDouble()
        } else {
            // else we calculate distance between leg and X point
            (locationB.distanceTo(locationX) + locationA.distanceTo(locationX) - locationA.distanceTo(locationB)).toDouble()
        }
    }

    /**
     * Iterate all route points and generate distance to leg map
     */
    private fun generateDistanceToLegsMap(partsList: List<RoutePart>, locationX: Location): MutableMap<Double, Pair<IRoutePoint, Int>> {
        val distanceToLegMap = mutableMapOf<Double, Pair<IRoutePoint, Int>>()
        var currentPointIndex = 0
        var nextPointIndex: Int
        var currentPointLocation: Location? = null
        var nextPointLocation: Location? = null
        var routePointName: IRoutePoint? = null

        // iterate over all parts and calculate distances to legs
        val partsRange = partsList.indices
        for (index in partsRange) {
            val currentPart = partsList[index]
            // The last part is paired with itself. Its two locations are then the same object, so
            // the check below never creates a leg from it.
            nextPointIndex = if (partsList.size > index + 1) index + 1 else index
            val nextPart = partsList[nextPointIndex]

            // part is IRoutePoint => take location from IRoutePoint
            if (currentPart is IRoutePoint) {
                routePointName = currentPart
                currentPointLocation = currentPart.location
                currentPointIndex = index
            } else if (currentPart is StayPart) {
                // if point is StayPart => location is Point of this StayPart
                currentPointLocation = currentPart.routePoint?.location
                routePointName = currentPart.routePoint
                currentPointIndex = index
            }
            if (nextPart is IRoutePoint) {
                nextPointLocation = nextPart.location
            } else if (nextPart is StayPart) {
                // if point is StayPart => location is Point of this StayPart
                nextPointLocation = nextPart.routePoint?.location
            }

            // calculate distance to Leg only if two sequence points is not null and not equal
            if (currentPointLocation != null && nextPointLocation != null &&
                    routePointName != null && currentPointLocation != nextPointLocation) {
                // The result is zero when X lies on segment AB and grows as X moves off it.
                // Example: AX=3, XB=4, AB=5 gives 3+4-5=2.
                val distanceToLeg = calculateDistance(currentPointLocation, nextPointLocation, locationX)
                // Distances are the map keys, so on an exact tie the earlier leg is kept and later
                // ones are dropped.
                if (!distanceToLegMap.containsKey(distanceToLeg)) {
                    routePointName?.let { name -> distanceToLegMap[distanceToLeg] = Pair(name, currentPointIndex) }
                }
            }
        }
        return distanceToLegMap
    }

    /**
     * Returns the start point of the leg closest to the new point with its index, or null if there is no leg
     */
    fun getClosestLegPoint(newPoint: IRoutePoint, routePoints: List<RoutePart>): Pair<IRoutePoint, Int>? {
        // The map is empty when the route has fewer than two distinct located points in a row.
        val distanceToLegMap = generateDistanceToLegsMap(routePoints, newPoint.location)
        if (distanceToLegMap.isEmpty()) return null
        // Returns the smallest key's start point and its index in routePoints. That index may
        // belong to a StayPart.
        return distanceToLegMap.entries.reduce { acc, next -> if (acc.key < next.key) acc else next }.value
    }
}
