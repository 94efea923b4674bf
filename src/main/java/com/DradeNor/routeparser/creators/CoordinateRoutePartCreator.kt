/*
 * Recognises latitude/longitude segments such as 5030N01545E and turns them into route points.
 * parsePoint finds the coordinate pattern in the segment and converts each half to signed decimal
 * degrees. It then asks the airport table for a nearby airport. If one is found with no ICAO code,
 * the point becomes that airport's AirportPart; otherwise it becomes a CoordinatesPart named by
 * the original segment. createCoordinate works the other way, naming a Location by its DMS text.
 */
package com.DradeNor.routeparser.creators

import android.location.Location
import com.DradeNor.database.Db
import screens.charts.CoordinatesUtils
import unnamed.CoordinatesPart
import unnamed.DefaultPointInstructions
import unnamed.LocationUtils
import unnamed.PointAttributes
import unnamed.RoutePart
import com.dradenor.routeparser.model.IRoutePoint
import unnamed.RouteSegmentBuilder
import unnamed.SegmentData

class CoordinateRoutePartCreator: RouteSegmentBuilder() {

    override fun createRoutePart(segment: String, dbData: List<Any>, segmentData: SegmentData): List<RoutePart> {

        // Unlike most creators here, this one does not reject segments that carry a bearing or
        // distance.
        val part = parsePoint(segment)

        part?.let {
            setupPoint(part, segmentData)
        }

        part?.let {
            return listOf(it)
        }
        return emptyList()
    }

    companion object {

        // degrees, optional minutes and seconds, hemisphere for latitude and then for longitude
        @JvmField
        val REGEX_COORDINATE = "(\\d{2})(\\d{2})?(\\d{2})?([NS])(\\d{3})(\\d{2})?(\\d{2})?([WE])".toRegex()
        /**
         * groupValues holds the whole match at index 0, so a successful match yields 9 entries,
         * one more than this count.
         */
        const val REGEX_COORDINATE_GROUP_COUNT = 8

        fun parsePoint(segment: String): IRoutePoint? {
            val groupValuesOrNull = getGroupValues(segment)

            groupValuesOrNull?.let { groupValues ->
                val latDegrees = groupValues[1]
                val latMinutesOrNull = groupValues[2]
                val latSecondsOrNull = groupValues[3]
                val latFlagOrNull = groupValues[4]

                val lonDegrees = groupValues[5]
                val lonMinutesOrNull = groupValues[6]
                val lonSecondsOrNull = groupValues[7]
                val lonFlagOrNull = groupValues[8]

                val latOrNull  = parseCoordinate(latDegrees, latMinutesOrNull, latSecondsOrNull, latFlagOrNull)
                val lonOrNull  = parseCoordinate(lonDegrees, lonMinutesOrNull, lonSecondsOrNull, lonFlagOrNull)

                if (latOrNull != null && lonOrNull != null) {

                    val location = Location("")
                    LocationUtils.setCoordinates(location, latOrNull, lonOrNull)

                    val airportSearchPrecision = 0.01f
                    // Both search arguments are 0.01. A nearby airport that has an ICAO code is
                    // not used, and the coordinate stays a CoordinatesPart.
                    val nearestUsefulAirport = Db.getAirports().getNearestAirportByLocation(location, airportSearchPrecision, airportSearchPrecision)
                    if (nearestUsefulAirport != null && nearestUsefulAirport.icao.isEmpty()) {
                        return AirportRoutePartCreator.toAirportPart(nearestUsefulAirport)
                    } else {
                        return CoordinatesPart(segment, location)
                    }
                }
            }
            return null
        }

        private fun getGroupValues(segment: String): List<String>? {
            val find = REGEX_COORDINATE.find(segment)
            // find searches anywhere in the segment, so surrounding characters do not prevent a
            // match; optional groups that did not match appear as empty strings.
            if (find != null && find.groupValues.size > REGEX_COORDINATE_GROUP_COUNT) {
                return find.groupValues
            } else {
                return null
            }
        }

        private fun parseCoordinate(degreesOrNull: String?, minutesOrNull: String?, secondsOrNull: String?, direction: String?): Double? {
            val degrees = degreesOrNull?.toDoubleOrNull()
            // Empty or missing minutes and seconds fail to parse and default to 0, so degrees
            // alone are enough.
            val minutes = minutesOrNull?.toDoubleOrNull() ?: 0.0
            val seconds = secondsOrNull?.toDoubleOrNull() ?: 0.0

            if (degrees == null) {
                return null
            }

            // For example, 50 degrees 30 minutes gives 50 + (30*60 + 0)/3600 = 50.5, and 015
            // degrees 45 minutes gives 15.75; an S or W hemisphere then negates the value.
            var coordinate = degrees + (minutes * 60 + seconds) / 3600
            coordinate = if (direction == "S" || direction == "W") coordinate * -1 else coordinate
            return coordinate
        }

        fun createCoordinate(location: Location): CoordinatesPart {
            return CoordinatesPart(
                    CoordinatesUtils.latCoordinateToDMS(location.getLatitude()) + CoordinatesUtils.lonCoordinateToDMS(location.getLongitude()),
                    location,
                    DefaultPointInstructions(), PointAttributes()
            )
        }
    }
}
