package com.DradeNor

import android.location.Location

import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

import unnamed.LocationUtils

/**
 * Create android.location.Location from latitude and longitude
 */
fun createGoogleLocation(lat: Double, lon: Double): Location {
    val result = Location("")
    LocationUtils.setCoordinates(result, lat, lon)
    return result
}

/**
 * Calculates the middle point between two points.
 */
fun middleLocation(location1: Location, location2: Location): Location {
    val lat1 = location1.latitude
    val lng1 = location1.longitude
    val lat2 = location2.latitude
    val lng2 = location2.longitude

    val dLng = Math.toRadians(lng2 - lng1)
    val lat1Rad = Math.toRadians(lat1)
    val lat2Rad = Math.toRadians(lat2)
    val lng1Rad = Math.toRadians(lng1)

    // bx and by give the second point's direction in a frame aligned with the first point's
    // meridian (great-circle midpoint).
    val bx = cos(lat2Rad) * cos(dLng)
    val by = cos(lat2Rad) * sin(dLng)

    // Example: (0, 0) and (0, 90) give bx = 0 and by = 1, so the latitude is 0 and the longitude
    // is 45.
    val lat3Rad = atan2(sin(lat1Rad) + sin(lat2Rad), sqrt((cos(lat1Rad) + bx) * (cos(lat1Rad) + bx) + by * by))
    // Longitude is not normalised. For example, 179 and -177 on the equator give 181, not -179.
    val lng3Rad = lng1Rad + atan2(by, cos(lat1Rad) + bx)

    val lat3 = Math.toDegrees(lat3Rad)
    val lng3 = Math.toDegrees(lng3Rad)
    return createGoogleLocation(lat3, lng3)
}

/**
 * Calculate distance in meters between locations
 *
 * @param locations list of locations
 * @return ordered distance between locations in meters
 */
fun routeDistance(locations: List<Location>) =
    locations.foldIndexed(0f) { index, accumulator, currentLocation ->
        accumulator + if (index > 0)
            locations[index - 1].distanceTo(currentLocation)
        else 0f
    }
