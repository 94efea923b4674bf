/*
 * Configures a translucent 9dp route border drawn above the 10dp and 11dp grey layers and below
 * SID/STAR lines.
 */
package com.DradeNor.globe.wg.layers.view

import lorrevio.App
import com.DradeNor.R
import com.mousebird.maply.WideVectorInfo

internal class WGRouteWideVectorInfoGrey2 : WideVectorInfo() {
    init {
        color = shadowColor
        lineWidth = App.getAppContext().resources.getDimension(R.dimen.wg_line_border_route_width_9dp)
        drawPriority = 100104
    }
}
