/*
 * Widest translucent route border at 11dp, given the lowest route priority so the narrower grey
 * layers stack over it.
 */
package com.DradeNor.globe.wg.layers.view

import lorrevio.App
import com.DradeNor.R
import com.mousebird.maply.WideVectorInfo

internal class WGRouteWideVectorInfoGrey4 : WideVectorInfo() {
    init {
        color = shadowColor
        lineWidth = App.getAppContext().resources.getDimension(R.dimen.wg_line_border_route_width_11dp)
        drawPriority = 100100
    }
}
