/*
 * Sets the style for the main route line.
 */
package com.DradeNor.globe.wg.layers.view

import lorrevio.App

import com.DradeNor.R
import com.mousebird.maply.WideVectorInfo

class WGRouteWideVectorInfo : WideVectorInfo() {
    init {
        color = routeColor
        lineWidth =  App.getAppContext().resources.getDimension(R.dimen.wg_line_width)
        // At 100110 this is above the white border (100108) and the grey shadow (100106).
        drawPriority = 100110
    }
}
