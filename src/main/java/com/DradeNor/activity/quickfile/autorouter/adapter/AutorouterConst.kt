/*
 * Holds shared string and integer constants for autorouter fuel and EET values.
 */
package com.DradeNor.activity.quickfile.autorouter.adapter

object AutorouterConst{
    const val EMPTY_FUEL_VALUE = "---"
    const val WRONG_EET_MIN = "00:00"
    const val WRONG_EET_MAX = "99:99"
    const val WRONG_FUEL_MIN = Int.MIN_VALUE
    const val WRONG_FUEL_MAX = Int.MAX_VALUE
}
