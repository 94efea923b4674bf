/*
 * Sets the style for live-track markers at priority 80400, above every live-track line layer.
 */
package com.DradeNor.globe.wg.layers.view

import com.mousebird.maply.MarkerInfo

class WGLiveTrackMarkerInfo : MarkerInfo() {
    init {
        drawPriority = 80400
    }
}
