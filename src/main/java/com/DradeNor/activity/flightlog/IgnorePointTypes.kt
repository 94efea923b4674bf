/*
 * Turns a point type into a display suffix by matching it case-insensitively against a fixed list.
 */
package com.DradeNor.activity.flightlog

import java.util.Locale

class IgnorePointTypes {
    companion object {
        val ignoreTypes = listOf("DPN", "ILS", "COORD", "TERMINAL", "OTHER", "OTHER://ADR//REFERENCE")
        fun getDisplayType(type: String?): String {
            if (!type.isNullOrBlank()) {
                // Matches when any listed entry starts with the given type, so "oth" gives " oth"
                // through "OTHER", while "VOR" gives "".
                return if (ignoreTypes.any { x -> x.uppercase(Locale.US).trim().startsWith(type.uppercase(Locale.US).trim()) }) {
                    " $type"
                } else
                    ""
            } else {
                return ""
            }
        }
    }
}
