/*
 * Sets the style for the second direct-to shadow layer, using the resource named for 6dp.
 */
package com.DradeNor.globe.wg.layers.view

import lorrevio.App

import com.DradeNor.R
import com.mousebird.maply.WideVectorInfo

class WGDirectToWideVectorInfoGrey2 : WideVectorInfo() {
    init {
        color = directToShadowColor
        lineWidth = App.getAppContext().resources.getDimension(R.dimen.wg_line_border_direct_to_width_6dp)
        // At 107104 it is below Grey1 (107106) and above Grey3 (107102).
        drawPriority = 107104
    }
}
