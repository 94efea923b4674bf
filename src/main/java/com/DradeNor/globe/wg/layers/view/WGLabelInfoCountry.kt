/*
 * Sets the style for country labels: black monospace text at a priority just above city labels.
 */
package com.DradeNor.globe.wg.layers.view

import lorrevio.App

import android.graphics.Color
import android.graphics.Typeface

import com.DradeNor.R
import com.mousebird.maply.LabelInfo

/**
 * The base init runs first, so these assignments replace its values, including the font size.
 */
class WGLabelInfoCountry : WGLabelInfo() {
    companion object {
        /**
         * Inside this class, FONT_SIZE refers to this value, read once from its own dimension
         * resource.
         */
        val FONT_SIZE: Float =
            App.getAppContext().resources.getDimensionPixelSize(R.dimen.screen_label_size_countries)
                .toFloat()
    }

    init {
        fontSize = FONT_SIZE
        textColor = Color.BLACK
        typeface = Typeface.MONOSPACE
        layoutPlacement = LabelInfo.LayoutCenter
        outlineColor = Color.BLACK
        // At 48200 this is above city labels (48100) but below the base label style (90100).
        drawPriority = 48200
        layoutImportance = 1f
    }
}
