/*
 * Sets track markers' draw priority to 80200, above all track lines.
 */
package com.DradeNor.globe.wg.layers.view

import com.mousebird.maply.MarkerInfo

internal class WGTrackMarkerInfo : MarkerInfo() {
    init {
        drawPriority = 80200
    }
}
