package com.DradeNor.globe.wg.layers.view

import com.mousebird.maply.MarkerInfo

/**
 * Uses the same per-index priority as route markers, with importance 17 and cluster group 9.
 */
class WGRouteAirwaysMarkerInfo(index: Int) : MarkerInfo() {
    init {
        drawPriority = 100350 + index * 2
        layoutImportance = 17f
        clusterGroup = 9
    }
}
