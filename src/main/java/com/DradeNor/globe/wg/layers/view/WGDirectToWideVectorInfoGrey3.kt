/*
 * Sets the style for the third direct-to shadow layer, using the resource named for 7dp.
 */
package com.DradeNor.globe.wg.layers.view

import lorrevio.App

import com.DradeNor.R
import com.mousebird.maply.WideVectorInfo

class WGDirectToWideVectorInfoGrey3 : WideVectorInfo() {
    init {
        color = directToShadowColor
        lineWidth = App.getAppContext().resources.getDimension(R.dimen.wg_line_border_direct_to_width_7dp)
        // At 107102 it is below Grey2 (107104) and above Grey4 (107100).
        drawPriority = 107102
    }
}
