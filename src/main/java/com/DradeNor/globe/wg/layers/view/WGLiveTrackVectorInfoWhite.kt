/*
 * Sets the style for the white live-track layer, using the resource named for 6dp.
 */
package com.DradeNor.globe.wg.layers.view

import lorrevio.App

import android.graphics.Color

import com.DradeNor.R
import com.mousebird.maply.WideVectorInfo

class WGLiveTrackVectorInfoWhite : WideVectorInfo() {
    init {
        color = Color.WHITE
        lineWidth = App.getAppContext().resources.getDimension(R.dimen.wg_line_border_track_width_6dp)
        // At 80302 this sits between the grey shadow (80300) and the main line (80304).
        drawPriority = 80302
    }
}
