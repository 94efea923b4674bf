/*
 * Converts a fuel quantity given as text in a stated unit by dividing it by a per-unit
 * coefficient. For pounds and kilograms the coefficient depends on whether the fuel is jet fuel.
 * convertToUSG parses the text and returns early for USG or unknown units; otherwise it divides
 * and rounds through BigDecimal. The returned pair always carries the input unit unchanged as its
 * first element.
 */
package com.DradeNor.utils

import android.util.Pair
import com.DradeNor.database.model.aircraft.AircraftFuel
import com.DradeNor.kotlin.toDouble
import java.math.BigDecimal
import java.math.RoundingMode
import utils.LogUtils.LOGD

class FuelConversion {
    companion object {

        private const val TAG = "FuelConversion"
        private const val FUEL_COEFFICIENT_IS_USG = 1.0
        private const val FUEL_COEFFICIENT_L_TO_USG = 3.7854
        private const val FUEL_AVGAS_COEFFICIENT_LBH_TO_USG = 6.02
        private const val FUEL_JET_COEFFICIENT_LBH_TO_USG = 6.75
        private const val FUEL_AVGAS_COEFFICIENT_KG_TO_USG = 2.73062607
        private const val FUEL_JET_COEFFICIENT_KG_TO_USG = 3.062
        private const val FUEL_SCALE = 11


        /**
         * scale is the number of decimal places kept after rounding and defaults to FUEL_SCALE,
         * 11.
         */
        fun convertToUSG(jetFuel: Boolean, units: AircraftFuel.UNITS, capacity: String, scale: Int = FUEL_SCALE): Pair<AircraftFuel.UNITS, Double?> {

            // Stays 0.0 when parsing throws NumberFormatException, so unparsable text converts to
            // zero instead of failing.
            var capacityParsedDouble = 0.0

            // Crash prevention
            try {
                capacityParsedDouble = capacity.toDouble()
            } catch (e: NumberFormatException) {
                LOGD(TAG, e.message)
            }

            if (AircraftFuel.UNITS.USG.equals(units)) {
                return Pair(units, capacityParsedDouble)
            }

            val coefficient: Double
            when {
                AircraftFuel.UNITS.USG.equals(units) -> {
                    coefficient = FUEL_COEFFICIENT_IS_USG
                }
                AircraftFuel.UNITS.L.equals(units) -> {
                    coefficient = FUEL_COEFFICIENT_L_TO_USG
                }
                AircraftFuel.UNITS.LBS.equals(units) -> {
                    coefficient = if (jetFuel) {
                        FUEL_JET_COEFFICIENT_LBH_TO_USG
                    } else {
                        FUEL_AVGAS_COEFFICIENT_LBH_TO_USG
                    }
                }
                AircraftFuel.UNITS.KG.equals(units) -> {
                    coefficient = if (jetFuel) {
                        FUEL_JET_COEFFICIENT_KG_TO_USG
                    } else {
                        FUEL_AVGAS_COEFFICIENT_KG_TO_USG
                    }
                }
                else -> {
                    LOGD(TAG, "Can't convert: $units")
                    // Unexpected units. Not the case
                    return Pair(units, capacityParsedDouble)
                }
            }

            // Example: 37.854 in L gives 37.854 / 3.7854 = 10.0, and 60.2 in LBS with jetFuel
            // false gives 60.2 / 6.02 = 10.0. HALF_DOWN rounds a tie at the last kept place toward
            // zero.
            val resultValue = BigDecimal.valueOf(capacityParsedDouble / coefficient).setScale(scale, RoundingMode.HALF_DOWN).toDouble()
            return Pair(units, resultValue)
        }
    }
}
