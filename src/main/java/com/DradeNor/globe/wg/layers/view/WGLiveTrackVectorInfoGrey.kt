/*
 * Sets the style for the lowest live-track layer, a translucent shadow using the resource named
 * for 7dp.
 */
package com.DradeNor.globe.wg.layers.view

import lorrevio.App

import com.DradeNor.R
import com.mousebird.maply.WideVectorInfo

class WGLiveTrackVectorInfoGrey : WideVectorInfo() {
    init {
        color = liveTrackShadowColor
        lineWidth = App.getAppContext().resources.getDimension(R.dimen.wg_line_border_track_width_7dp)
        // At 80300 this is below the white (80302) and main (80304) layers.
        drawPriority = 80300
    }
}
