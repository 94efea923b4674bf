/*
 * Middle translucent route border layer, 10dp wide, sitting between the 9dp layer above it and the
 * 11dp layer below it.
 */
package com.DradeNor.globe.wg.layers.view

import lorrevio.App
import com.DradeNor.R
import com.mousebird.maply.WideVectorInfo

internal class WGRouteWideVectorInfoGrey3 : WideVectorInfo() {
    init {
        color = shadowColor
        lineWidth = App.getAppContext().resources.getDimension(R.dimen.wg_line_border_route_width_10dp)
        drawPriority = 100102
    }
}
