/*
 * Sets the style for the main live-track line and defines the colors that the track's shadow layer
 * uses.
 */
package com.DradeNor.globe.wg.layers.view

import lorrevio.App

import android.graphics.Color

import com.DradeNor.R
import com.mousebird.maply.WideVectorInfo

/**
 * This is translucent black (alpha 50 of 255), used by WGLiveTrackVectorInfoGrey.
 */
val liveTrackShadowColor = Color.argb(50, 0, 0, 0)
val liveTrackColor = Color.parseColor("#009900")

class WGLiveTrackVectorInfo : WideVectorInfo() {
    init {
        color = liveTrackColor
        lineWidth = App.getAppContext().resources.getDimension(R.dimen.wg_line_width)
        // At 80304 this is the top layer, over the white layer (80302) and the grey layer (80300).
        drawPriority = 80304
    }
}
