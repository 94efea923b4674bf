/*
 * Builds route points offset from an airport by a bearing and distance. A segment whose name
 * matches an airport's ICAO code becomes an AirportBDPart whose location is moved by the given
 * bearing and distance. The part's segment text is the original segment plus bearing and mile name
 * suffixes. Every created part is passed through setupPoint before being returned.
 */
package com.DradeNor.routeparser.creators

import com.DradeNor.activity.quickfile.CalculationUtils
import com.DradeNor.database.model.Airport
import unnamed.AirportBDPart
import unnamed.LocationUtils
import unnamed.RoutePart
import unnamed.RouteSegmentBuilder
import unnamed.SegmentData

class AirportBDRoutePartCreator: RouteSegmentBuilder() {

    override fun createRoutePart(segment: String, dbData: List<Any>, segmentData: SegmentData): List<RoutePart> {

        // a bearing/distance point needs at least one of bearing or distance
        if (((segmentData.bearing) == 0f) && ((segmentData.distance) == 0f)) {
            return emptyList()
        }

        // dbData mixes every source type, so only Airport rows are considered; several airports
        // sharing the same ICAO each give their own part.
        val airports = dbData.filterIsInstance(Airport::class.java)

        val filteredAirports = airports.filter { it.icao == segmentData.name }
            .map {
                // The distance is truncated to whole miles for the name only, so 12.7 becomes 12
                // in the text, while the unrounded value moves the point.
                toAirportBDPart(
                    it,
                    segment + CalculationUtils.bearingToName(segmentData.bearing) +
                            CalculationUtils.milesToName(segmentData.distance.toInt()),
                    segmentData.bearing,
                    segmentData.distance
                )
            }
        filteredAirports.forEach { setupPoint(it, segmentData) }
        return filteredAirports
    }

    companion object {
        fun toAirportBDPart(airport: Airport, segment: String, bearing: Float, distance: Float): AirportBDPart {
            val urn = airport.urn
            val point = airport.getLocation()
            LocationUtils.moveByBearingAndDistance(point, bearing, distance)
            return AirportBDPart(urn, segment, point, airport)
        }

        /**
         * Narrows Double inputs to Float and delegates, so both overloads build the part the same
         * way.
         */
        fun toAirportBDPart(airport: Airport, segment: String, bearing: Double, distance: Double): AirportBDPart {
            return toAirportBDPart(airport, segment, bearing.toFloat(), distance.toFloat())
        }
    }
}
