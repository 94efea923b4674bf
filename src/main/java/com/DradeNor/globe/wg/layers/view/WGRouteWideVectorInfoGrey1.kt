/*
 * Sets the style for the route shadow, using routeShadowColor and the resource named for 8dp.
 */
package com.DradeNor.globe.wg.layers.view

import lorrevio.App

import com.DradeNor.R
import com.mousebird.maply.WideVectorInfo

class WGRouteWideVectorInfoGrey1 : WideVectorInfo() {
    init {
        color = routeShadowColor
        lineWidth = App.getAppContext().resources.getDimension(R.dimen.wg_line_border_route_width_8dp)
        // At 100106 this is the lowest of the three route line layers.
        drawPriority = 100106
    }
}
