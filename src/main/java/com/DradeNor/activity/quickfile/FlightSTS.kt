/*
 * Enum of flight-plan status indicators, each pairing the code used in the plan with a display
 * label.
 */
package com.DradeNor.activity.quickfile

enum class FlightSTS(val sts: String, val description: String) {
    NONE("", "NONE"),
    ALTRV("ALTRV", "ALTRV"),
    ATFMX("ATFMX", "ATFMX"),
    HUM("HUM", "HUM"),
    FFR("FFR", "FFR"),
    FLTCK("FLTCK", "FLTCK"),
    HAZMAT("HAZMAT", "HAZMAT"),
    HEAD("HEAD", "HEAD"),
    HOSP("HOSP", "HOSP"),
    MARSA("MARSA", "MARSA"),
    MEDEVAC("MEDEVAC", "MEDEVAC"),
    NONRVSM("NONRVSM", "NONRVSM"),
    SAR("SAR", "SAR"),
    STATE("STATE", "STATE");

    companion object {
        /**
         * True when the string equals no entry's code: "ALTRV" gives false and "ABC" gives true.
         * The comparison is case-sensitive, so "altrv" counts as custom.
         */
        fun isCustomSTS(sts: String): Boolean = !values().map { it.sts }.contains(sts)
    }
}
