/*
 * Sets the style for the shadow layer just beneath the main direct-to line, using the resource
 * named for 5dp.
 */
package com.DradeNor.globe.wg.layers.view

import lorrevio.App

import com.DradeNor.R
import com.mousebird.maply.WideVectorInfo

class WGDirectToWideVectorInfoGrey1 : WideVectorInfo() {
    init {
        color = directToShadowColor
        lineWidth = App.getAppContext().resources.getDimension(R.dimen.wg_line_border_direct_to_width_5dp)
        // At 107106 it sits directly below the main line's 107108.
        drawPriority = 107106
    }
}
