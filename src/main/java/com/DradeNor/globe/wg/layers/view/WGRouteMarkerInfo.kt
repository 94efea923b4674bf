package com.DradeNor.globe.wg.layers.view

import com.mousebird.maply.MarkerInfo

/**
 * Route markers share cluster group 9 with airway markers, with importance 16, one below theirs.
 */
class WGRouteMarkerInfo(index: Int) : MarkerInfo() {
    init {
        drawPriority = 100350 + index * 2
        layoutImportance = 16f
        clusterGroup = 9
    }
}
