/*
 * Declares actions that set the display state of air BP, airport and waypoint markers by integer
 * state.
 */
package com.DradeNor.map.features.markers

interface MarkersPresenter {
    fun actionShowAirBpState(state: Int)
    fun actionShowAirportsState(state: Int)
    fun actionShowWaypointsState(state: Int)
}
