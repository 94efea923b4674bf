/*
 * View callbacks for a route, plus the alternates callbacks it inherits.
 */
package com.DradeNor.map.features.route

interface DrawRouteView<T> : DrawAlternatesView<T>{
    fun onDrawRoute(routeParts: List<T>, adep: T?, ades: T?)
    fun onUpdateRoute()
    fun onCleanRoute()
}
