/*
 * Provides spherical geometry helpers that work on a pair of Locations, plus a marker builder that
 * adds rotation and a height-based offset. getMiddlePoint finds the great-circle midpoint of the
 * two points. getAngle and getWGRotation each derive an orientation from the two endpoints in
 * their own way. create passes the rotation to createMarker and then shifts the marker.
 */
package com.DradeNor.globe.wg.layers.view

import android.location.Location

import com.DradeNor.globe.rr.objects.features.markers.MapObjectInfo
import com.mousebird.maply.MaplyTexture
import com.mousebird.maply.Point2d
import com.mousebird.maply.ScreenMarker

import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.sin

class AirwayMarkerCreator : AirportMarkerCreator() {

    companion object {

        fun create(isSelectable: Boolean, mapObjectInfo: MapObjectInfo, userObject: MapObjectInfo,
                   tex: MaplyTexture,
                   sizeW: Double, sizeH: Double,
                   importance: Float = Float.MAX_VALUE,
                   rotation:Double = 0.0): ScreenMarker {

            val newMarker = createMarker(isSelectable, mapObjectInfo, userObject, tex, sizeW, sizeH, importance, rotation)
            // Offset is 0.8 times the marker height; for example, sizeH 50 gives a vertical shift
            // of 40.
            newMarker.offset = Point2d(0.0, sizeH * 0.8)
            return newMarker
        }

        private fun deg2rad(degrees: Double): Double {
            return (degrees * Math.PI) / 180.0
        }

        private fun rad2deg(radians: Double): Double {
            return (radians * 180.0) / Math.PI
        }

        fun getAngle(firstPoint: Location, secondPoint: Location): Double {
            val lat1 = Math.toRadians(firstPoint.latitude)
            val lat2 = Math.toRadians(secondPoint.latitude)
            val long1 = Math.toRadians(firstPoint.longitude)
            val long2 = Math.toRadians(secondPoint.longitude)

            // bearingTo gives degrees from -180 to 180. The branch picks the order of subtraction,
            // so swapping the two points yields the same angle unless both bearings are equal.
            val bearing1 = firstPoint.bearingTo(secondPoint)
            val bearing2 = secondPoint.bearingTo(firstPoint)
            return when {
                bearing1 > bearing2 ->
                    normalizeDegree(Math.toDegrees(Math.atan2(sin(lat2 - lat1), sin(long2 - long1))))
                else -> normalizeDegree(Math.toDegrees(Math.atan2(sin(lat1 - lat2), sin(long1 - long2))))
            }

        }

        fun getMiddlePoint(firstPoint: Location, secondPoint: Location): Location {
            val lat1 = firstPoint.latitude
            val long1 = firstPoint.longitude
            val lat2 = secondPoint.latitude
            val long2 = secondPoint.longitude
            val dLon = Math.toRadians(long2 - long1)

            //convert to radians
            val lat1Rad = Math.toRadians(lat1)
            val lat2Rad = Math.toRadians(lat2)
            val lon1Rad = Math.toRadians(long1)

            // Spherical midpoint: bX and bY carry the second point's latitude and the longitude
            // difference, and atan2 then gives the midpoint's latitude and its longitude offset
            // from the first point.
            val bX = Math.cos(lat2Rad) * Math.cos(dLon)
            val bY = Math.cos(lat2Rad) * Math.sin(dLon)
            val lat3Rad = Math.atan2(
                    Math.sin(lat1Rad) + Math.sin(lat2Rad),
                    Math.sqrt((Math.cos(lat1Rad) + bX) * (Math.cos(lat1Rad) + bX) + bY * bY)
            )
            val lon3Rad = lon1Rad + Math.atan2(bY, Math.cos(lat1Rad) + bX)
            val result = Location("")
            result.latitude = Math.toDegrees(lat3Rad)
            result.longitude = Math.toDegrees(lon3Rad)
            return result
        }

        fun getWGRotation(currentLoc: Location, nextLoc: Location): Int {
            val currentLatRad = deg2rad(currentLoc.latitude)
            val nextLatRad = deg2rad(nextLoc.latitude)
            val dlongRad = deg2rad(nextLoc.longitude - currentLoc.longitude)

            // y and x give the initial great-circle bearing from currentLoc to nextLoc; atan2
            // returns -180 to 180 degrees, and toInt truncates toward zero.
            val y = sin(dlongRad) * cos(nextLatRad)
            val x = cos(currentLatRad) * sin(nextLatRad) -
                    sin(currentLatRad) * cos(nextLatRad) * Math.cos(dlongRad)

            val bearing = rad2deg(Math.atan2(y, x)).toInt()
            return normalizeBearing(bearing)
        }

        private fun normalizeBearing(bearingIn: Int): Int {
            // Opposite bearings fold to the same value: 0 gives 90, both 90 and -90 give 0, and
            // 180 gives -90.
            return if (bearingIn in -180 until 0) {
                90 - (bearingIn.plus(180))
            } else {
                90 - bearingIn
            }
        }

        // shifts the degree by up to 10 depending on its position within a 90 degree step
        private fun normalizeDegree(degree:Double):Double {
            // Example: 30 gives absDiff 0.33 and returns 36.67, 60 gives 0.67 and returns 66.67,
            // 45 returns 55, and -30 returns -36.67. Multiples of 90 stay unchanged, and the shift
            // never moves toward zero.
            val degreeDiff = degree / 90
            val absDiff = abs(degreeDiff - degreeDiff.toInt())
            var normal = when {
                absDiff > 0.5 -> when {
                    degree < 0 -> degree - ((1 - absDiff) * 10 / 0.5)
                    else -> degree + ((1 - absDiff) * 10 / 0.5)
                }
                else -> when {
                    degree < 0 -> degree - (absDiff * 10 / 0.5)
                    else -> degree + (absDiff * 10 / 0.5)
                }
            }
            return normal
        }


    }
}
