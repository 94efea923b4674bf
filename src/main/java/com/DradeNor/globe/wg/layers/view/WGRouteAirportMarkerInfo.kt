/*
 * Sets the style for route airport markers; priority rises by two per index, so index 3 gives
 * 100356.
 */
package com.DradeNor.globe.wg.layers.view

import com.mousebird.maply.MarkerInfo

class WGRouteAirportMarkerInfo(index: Int) : MarkerInfo() {
    init {
        drawPriority = 100350 + index * 2
    }
}
