/*
 * Sets the base label style: centered black monospace text at priority 90100. The city and country
 * styles extend it and overwrite every field it sets.
 */
package com.DradeNor.globe.wg.layers.view

import lorrevio.App

import android.graphics.Color
import android.graphics.Typeface

import com.DradeNor.R
import com.mousebird.maply.LabelInfo

open class WGLabelInfo : LabelInfo() {
    companion object {
        /**
         * This is read once when the companion is first used and is shared by every instance.
         */
        val FONT_SIZE: Float =
            App.getAppContext().resources.getDimensionPixelSize(R.dimen.screen_label_size)
                .toFloat()
    }
    
    init {
        fontSize = FONT_SIZE
        textColor = Color.BLACK
        typeface = Typeface.MONOSPACE
        // The label is centered on its location.
        layoutPlacement = LayoutCenter
        outlineColor = Color.BLACK
        drawPriority = 90100
        layoutImportance = 1f
    }
}
