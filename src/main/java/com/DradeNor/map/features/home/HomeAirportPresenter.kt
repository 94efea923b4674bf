/*
 * Generic actions to draw a home airport from a route part of type T, or clear it.
 */
package com.DradeNor.map.features.home

interface HomeAirportPresenter<T> {
    fun actionDrawHomeAirport(routePart: T)
    fun actionClearHomeAirport()
}
