/*
 * Declares the one action that requests showing an airways state.
 */
package com.DradeNor.map.features.vectors

interface AirwaysPresenter {
    fun actionShowAirwaysState(airwaysState: Int)
}
