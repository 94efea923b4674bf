/*
 * Sets the style for the main direct-to wide line.
 */
package com.DradeNor.globe.wg.layers.view

import lorrevio.App

import com.DradeNor.R
import com.mousebird.maply.WideVectorInfo

class WGDirectToWideVectorInfo : WideVectorInfo() {
    init {
        color = directToColor
        lineWidth =  App.getAppContext().resources.getDimension(R.dimen.wg_line_width)
        // At 107108 this is the highest direct-to priority, above the four shadow layers (107100
        // to 107106).
        drawPriority = 107108
    }
}
