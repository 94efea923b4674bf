/*
 * Callbacks for drawing a home airport from a route part or clearing it.
 */
package com.DradeNor.map.features.home

interface HomeAirportView<T> {
    fun onDrawHomeAirport(routePart: T)
    fun onClearHomeAirport()
}
