/*
 * Sets the style for airway lines: unfilled black vectors at draw priority 50200.
 */
package com.DradeNor.globe.wg.layers.view

import lorrevio.App

import android.graphics.Color

import com.DradeNor.R
import com.mousebird.maply.VectorInfo

class WGAirwayVectorInfo : VectorInfo() {
    init {
        // Unlike the wide-vector styles, this rounds the dimension to whole pixels.
        this.lineWidth =
            App.getAppContext().resources.getDimensionPixelSize(R.dimen.airway_line).toFloat()

        color = Color.BLACK
        drawPriority = 50200
        filled = false
        enable = true
    }
}
