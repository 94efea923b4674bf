/*
 * Converts autorouter and flight log data into the values shown for a route: flight level strings,
 * distance in nautical miles, EET, fuel, percentage over direct distance, wind shear, remarks and
 * an error flag. The functions keep no state. processEET and processFuelConsumed take the result
 * of isWrongRoute and return "00:00" or Int.MAX_VALUE when it is true. EET, fuel and fuel unit are
 * read from the last point of the list.
 */
package com.DradeNor.activity.quickfile.autorouter.worker

import android.location.Location

import apinew.model.Warning
import apinew.rest.model.Remarks
import apinew.rest.model.ValueUnit

import com.DradeNor.database.model.flightLog.FlightLogPoint

import kotlin.math.roundToInt

object AutorouterConverter  {

    /**
     * Null or unknown units give "VFR", and non-numeric values count as 0. For example, 35000 FT
     * gives "350" and 3000 M gives 98.43, rounded to "98".
     */
    fun altitudeToFlightLevel(altitude: ValueUnit?): String {
        var flightLevel = "VFR"
        if (altitude != null) {
            if (altitude.unit == "FT") {
                // Integer division truncates, so 35099 FT also gives "350".
                flightLevel = ((altitude.value.toIntOrNull() ?: 0) / 100).toString()
            } else if (altitude.unit == "FL") {
                // An FL value is passed through unchanged.
                flightLevel = altitude.value
            } else if (altitude.unit == "M") {
                flightLevel = ((altitude.value.toIntOrNull() ?: 0) / 30.48).roundToInt().toString()
            } else if (altitude.unit == "SM") {
                // The value is multiplied by 10 and then divided by 30.48, so 100 gives 32.8,
                // rounded to "33".
                flightLevel = ((altitude.value.toIntOrNull() ?: 0) * 10 / 30.48).roundToInt().toString()
            }
        }
        return flightLevel
    }

    /**
     * Returns true when any two consecutive points have equal fuelConsumed, for example 0, 12.5,
     * 12.5. Unparsable values count as 0, so two unparsable neighbours also match. An empty or
     * one-point list gives false.
     */
    fun isWrongRoute(pointList: List<FlightLogPoint>): Boolean {
        var lastFuelValue: Float? = null
        val fuelConsumedList = pointList.map { it.fuelConsumed.toFloatOrNull() ?: 0f }
        for (fuelConsumed in fuelConsumedList) {
            if (lastFuelValue == null) {
                lastFuelValue = fuelConsumed
                continue
            }

            if (lastFuelValue == fuelConsumed) {
                return true
            }
            lastFuelValue = fuelConsumed
        }
        return false
    }

    fun processATCRemarks(remarks: List<Remarks>): List<String> {
        // Only the first Remarks with category ATC_REMARKS is used; any later ones are ignored.
        val atcRemarks = remarks.find { it.category == "ATC_REMARKS" }
        return atcRemarks?.remarks ?: listOf()
    }

    fun processDistance(pointList: List<FlightLogPoint>): Int {
    // Coordinates that fail to parse become 0.0.
    val locationsList = pointList.map {
        Location("").apply {
            latitude = it.lat.toDoubleOrNull() ?: 0.0
            longitude = it.lon.toDoubleOrNull() ?: 0.0
        }
    }
    var init: Location? = null
    var distance = 0f
        // Sums distanceTo, in metres, between each pair of consecutive points.
        for (location in locationsList) {
            if (init != null) {
                distance += init.distanceTo(location)
            }
            init = location
        }
        // Converts at 1852 m per nautical mile, so 92600 m gives 50.
        return ((distance.toDouble() / 1852).roundToInt())
    }

    fun processEET(pointList: List<FlightLogPoint>, isWrongRoute: Boolean): String {
        if (isWrongRoute) return "00:00"
        // Uses the cumulative timeEnrouteSeconds of the last point. For example, 5430 s is 90.5
        // min, which rounds to 91 and gives "01:31".
        val allTimeEnrouteSeconds = pointList.last().timeEnrouteSeconds
        val time = (allTimeEnrouteSeconds / 60.0).roundToInt()
        val eetMin = time % 60
        val eetHour = time / 60
        return "${if (eetHour < 10) "0$eetHour" else eetHour}:" +
            if (eetMin < 10) {
                "0$eetMin"
            } else eetMin
    }

    fun processFilingHistoryRemarks(remarks: List<Remarks>): String {
        val atcRemarks = remarks.find { it.category == "FILING_HISTORY" }
        // Lines are joined with newlines, and a missing category gives "".
        return atcRemarks?.remarks?.joinToString("\n") ?: ""
    }

    fun processFlightLevel(flightLevelValueUnit: ValueUnit?): String {
        var flightLevel = "VFR"
        if (flightLevelValueUnit != null) {
            if (flightLevelValueUnit.unit == "FT") {
                flightLevel = "A" + ((flightLevelValueUnit.value.toIntOrNull() ?: 0) / 100)
            } else if (flightLevelValueUnit.unit == "FL") {
                // Two-digit values get a leading zero: "95" gives "F095" and "350" gives "F350".
                flightLevel = if (flightLevelValueUnit.value.length == 2) {
                    "F0"
                } else { "F" } + flightLevelValueUnit.value
            } else if (flightLevelValueUnit.unit == "M") {
                // Integer division by 10, so 1250 gives "M125".
                flightLevel = "M" + ((flightLevelValueUnit.value.toIntOrNull() ?: 0) / 10)
            } else if (flightLevelValueUnit.unit == "SM") {
                flightLevel = "S" + flightLevelValueUnit.value
            }
        }
        return flightLevel
    }

    fun processFuelConsumed(pointList: List<FlightLogPoint>, isWrongRoute: Boolean): Int {
        // A wrong route returns Int.MAX_VALUE instead of the last point's reading.
        if (isWrongRoute) return Int.MAX_VALUE
        return (pointList.last().fuelConsumed.toFloatOrNull() ?: 0f).toInt()
    }

    fun processFuelUnit(pointList: List<FlightLogPoint>): String {
        return pointList.last().fuelUnit
    }

    fun processGCD(distanceNM: Int, distanceDCT: Int): Int {
        // Percentage by which distanceNM exceeds distanceDCT, rounded: 550 against 500 gives 10.
        return ((distanceNM * 100.0 / distanceDCT.toDouble()) - 100).roundToInt()
    }

    fun processHasErrors(warnings: List<Warning>?): Boolean {
        // A null warnings list gives false.
        return warnings?.any { it.subject == "error" } ?: false
    }

    fun processWindSher(pointList: List<FlightLogPoint>): Int {
        // Takes the largest legMaxWindShear over all points and truncates it toward zero with
        // toInt.
        return pointList.maxOf { it.legMaxWindShear }.toInt()
    }



}
