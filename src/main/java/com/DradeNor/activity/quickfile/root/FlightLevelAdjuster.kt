/*
 * Strips a leading "A" or "F" from a flight level ("F095" becomes "095"), returns the preferred
 * level for "VFR", and otherwise returns the input unchanged.
 */
package com.DradeNor.activity.quickfile.root

class FlightLevelAdjuster {

    companion object {
        fun getFlightLevel(flightLevel: String, preferredFlightLevel: String): String {
            var result = flightLevel
            if (flightLevel.startsWith("A"))
                result = flightLevel.substringAfter("A")
            else if (flightLevel.startsWith("F"))
                result = flightLevel.substringAfter("F")
            else if (flightLevel == "VFR")
                result = preferredFlightLevel
            return result
        }
    }
}
