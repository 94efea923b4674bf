/*
 * White 6dp track border that sits between the 7dp grey border below and the track line above,
 * giving a white outline.
 */
package com.DradeNor.globe.wg.layers.view

import lorrevio.App
import android.graphics.Color.WHITE
import com.DradeNor.R
import com.mousebird.maply.WideVectorInfo

internal class WGTrackVectorInfoWhite : WideVectorInfo() {
    init {
        color = WHITE
        lineWidth = App.getAppContext().resources.getDimension(R.dimen.wg_line_border_track_width_6dp)
        drawPriority = 80102
    }
}
