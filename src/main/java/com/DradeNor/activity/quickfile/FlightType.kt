/*
 * Enum of flight types, each pairing its one-letter code with a display label.
 */
package com.DradeNor.activity.quickfile

enum class FlightType(val type: String, val description: String) {
    G("G", "G - GENERAL"),
    S("S", "S - SCHEDULED"),
    N("N", "N - NON-SCHEDULED"),
    M("M", "M - MILITARY"),
    X("X", "X - OTHER")
}
