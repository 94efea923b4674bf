/*
 * Enum of flight-plan flight rules, each pairing its one-letter code with a display label.
 */
package com.DradeNor.activity.quickfile

enum class FlightRule(val rule: String, val description: String) {
    V("V", "VFR - VISUAL"),
    I("I", "IFR - INSTRUMENT"),
    Y("Y", "Y - IFR TO VFR"),
    Z("Z", "Z - VFR TO IFR");

    companion object {
        /**
         * Linear search by code; an unknown code falls back to V rather than failing, so "X" gives
         * V.
         */
        fun findByValue(rule: String): FlightRule {
            for (e in values()) {
                if (e.rule == rule) {
                    return e
                }
            }
            return V
        }
    }
}
