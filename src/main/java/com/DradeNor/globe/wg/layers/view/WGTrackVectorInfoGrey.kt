/*
 * Outermost 7dp translucent track border at the lowest track priority, so the white border and the
 * track line cover its middle.
 */
package com.DradeNor.globe.wg.layers.view

import lorrevio.App
import com.DradeNor.R
import com.mousebird.maply.WideVectorInfo

internal class WGTrackVectorInfoGrey : WideVectorInfo() {
    init {
        color = shadowColor
        lineWidth = App.getAppContext().resources.getDimension(R.dimen.wg_line_border_track_width_7dp)
        drawPriority = 80100
    }
}
