/*
 * Sets the style for the lowest direct-to shadow layer, using the resource named for 8dp.
 */
package com.DradeNor.globe.wg.layers.view

import lorrevio.App

import com.DradeNor.R
import com.mousebird.maply.WideVectorInfo

class WGDirectToWideVectorInfoGrey4 : WideVectorInfo() {
    init {
        color = directToShadowColor
        lineWidth = App.getAppContext().resources.getDimension(R.dimen.wg_line_border_direct_to_width_8dp)
        // At 107100 this is the lowest direct-to priority.
        drawPriority = 107100
    }
}
