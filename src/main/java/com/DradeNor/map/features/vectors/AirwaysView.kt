/*
 * Receives the integer result of drawing airways vectors for display.
 */
package com.DradeNor.map.features.vectors

interface AirwaysView {
    fun onDrawAirways(drawnVectors: Int)
}
