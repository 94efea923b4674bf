/*
 * Main track line in trackColor at the standard width, drawn on top of its white and grey borders.
 */
package com.DradeNor.globe.wg.layers.view

import lorrevio.App
import com.DradeNor.R
import com.mousebird.maply.WideVectorInfo

internal class WGTrackVectorInfo : WideVectorInfo() {
    init {
        color = trackColor
        lineWidth = App.getAppContext().resources.getDimension(R.dimen.wg_line_width)
        drawPriority = 80104
    }
}
