/*
 * Turns a segment naming an airport's ICAO code into an AirportPart, but only when the segment
 * carries no bearing or distance; the offset form is handled by AirportBDRoutePartCreator. The
 * companion's toAirportPart maps the airport's text codes to numeric categories and picks a name,
 * falling back to coordinate text. The coordinate creator also calls toAirportPart when a typed
 * coordinate lands on an airport with no ICAO code.
 */
package com.DradeNor.routeparser.creators

import android.location.Location
import com.DradeNor.database.model.Airport
import screens.charts.CoordinatesUtils
import unnamed.AirportPart
import unnamed.DefaultPointInstructions
import unnamed.LocationUtils
import unnamed.PointAttributes
import unnamed.RoutePart
import unnamed.RouteSegmentBuilder
import unnamed.SegmentData

class AirportRoutePartCreator : RouteSegmentBuilder() {

    override fun createRoutePart(segment: String, dbData: List<Any>, segmentData: SegmentData): List<RoutePart> {
        if (((segmentData.bearing) != 0f) || ((segmentData.distance) != 0f)) {
            return emptyList()
        }

        val airports = dbData.filterIsInstance(Airport::class.java)

        val filteredAirports = airports.filter { it.icao == segmentData.name }
            .map { toAirportPart(it) }

        filteredAirports.forEach {  setupPoint(it, segmentData) }
        return filteredAirports
    }

    companion object {
        fun toAirportPart(airport: Airport): AirportPart {
            // airports without an ICAO code are named by their coordinates
            val majorCode = if (airport.icao.isNotEmpty()) {
                airport.icao
            } else {
                CoordinatesUtils.latCoordinateToDMS(airport.lat) + CoordinatesUtils.lonCoordinateToDMS(airport.lon)
            }
            val urn = airport.urn
            val airportType = getSubType(airport.type)
            val civMilType = getCivMil(airport.civMil)
            val isVFR = getIsVFR(airport.ifr)
            val point = Location("")
            LocationUtils.setCoordinates(point, airport.lat, airport.lon)
            return AirportPart(urn, airportType, civMilType, isVFR, majorCode, point,
                DefaultPointInstructions(), PointAttributes(), airport)
        }

        private fun getSubType(type: String): Int {
            // Maps the trimmed type code to a rank, so " S " becomes 4; any unrecognised code,
            // including a blank one, gives 0.
            return when(type.trim()) {
                "S" -> 4
                "M" -> 3
                "L" -> 2
                "HP" -> 1
                else -> 0
            }
        }

        private fun getCivMil(civMil: String?): Int {
            // A null or unrecognised value gives 0; matching is exact and case-sensitive after
            // trimming, so "civ" also gives 0.
            return when(civMil?.trim()) {
                "CIVMIL" -> 3
                "MIL" -> 2
                "CIV" -> 1
                else -> 0
            }
        }

        private fun getIsVFR(ifr: String?): Boolean {
            // Kotlin's nullable equals returns false for null, so only an exact "VFR" after
            // trimming marks the airport as VFR.
            return ifr?.trim().equals("VFR")
        }
    }
}
