/*
 * Callbacks that get the state each marker layer was set to.
 */
package com.DradeNor.map.features.markers

interface MarkersView {
    fun onDrawAirBp(state: Int)
    fun onDrawAirports(state: Int)
    fun onDrawWaypoints(state: Int)
}
