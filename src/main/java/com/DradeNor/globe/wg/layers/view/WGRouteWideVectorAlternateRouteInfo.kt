/*
 * Sets the style for the line to the alternate airport.
 */
package com.DradeNor.globe.wg.layers.view

import lorrevio.App

import com.DradeNor.R
import com.mousebird.maply.WideVectorInfo

class WGRouteWideVectorAlternateRouteInfo : WideVectorInfo() {
    init {
        color = routeToAlternateColor
        lineWidth = App.getAppContext().resources.getDimension(R.dimen.wg_line_width)
        // This uses the same priority, 100110, as the main route line.
        drawPriority = 100110
    }
}
