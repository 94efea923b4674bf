/*
 * Sets the general marker style, with importance 1 and priority 90100.
 */
package com.DradeNor.globe.wg.layers.view

import com.mousebird.maply.MarkerInfo

class WGMarkerInfo : MarkerInfo() {
    init {
        layoutImportance = 1f
        drawPriority = 90100
    }
}
