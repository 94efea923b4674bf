/*
 * Styles SID/STAR route lines with sidStarColor at the standard line width, drawn above every grey
 * route border layer.
 */
package com.DradeNor.globe.wg.layers.view

import lorrevio.App
import com.DradeNor.R
import com.mousebird.maply.WideVectorInfo

internal class WGRouteWideVectorSidStarInfo : WideVectorInfo() {
    init {
        color = sidStarColor
        lineWidth = App.getAppContext().resources.getDimension(R.dimen.wg_line_width)
        drawPriority = 100110
    }
}
