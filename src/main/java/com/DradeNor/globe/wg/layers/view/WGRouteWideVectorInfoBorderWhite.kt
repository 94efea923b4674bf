/*
 * Sets the style for the white border under the route line, using the resource named for 6dp.
 */
package com.DradeNor.globe.wg.layers.view

import lorrevio.App

import android.graphics.Color

import com.DradeNor.R
import com.mousebird.maply.WideVectorInfo

class WGRouteWideVectorInfoBorderWhite : WideVectorInfo() {
    init {
        color = Color.WHITE
        lineWidth = App.getAppContext().resources.getDimension(R.dimen.wg_line_border_route_width_6dp)
        // At 100108 this sits between the grey shadow (100106) and the route line (100110).
        drawPriority = 100108
    }
}
