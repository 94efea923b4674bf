/*
 * Sets the style for city labels: gray monospace text drawn below country labels.
 */
package com.DradeNor.globe.wg.layers.view

import lorrevio.App

import android.graphics.Color
import android.graphics.Typeface

import com.DradeNor.R
import com.mousebird.maply.LabelInfo

/**
 * This init runs after WGLabelInfo's, so every value here replaces the base one.
 */
class WGLabelInfoCity : WGLabelInfo() {
    companion object {
        /**
         * Inside this class, FONT_SIZE refers to this value, which hides the base class's.
         */
        val FONT_SIZE: Float =
             App.getAppContext().resources.getDimensionPixelSize(R.dimen.screen_label_size_cities)
                 .toFloat()
    }

    init {
        fontSize = FONT_SIZE
        textColor = Color.GRAY
        typeface = Typeface.MONOSPACE
        layoutPlacement = LabelInfo.LayoutCenter
        outlineColor = Color.GRAY
        // At 48100 this is below country labels (48200) and far below base labels (90100).
        drawPriority = 48100
        layoutImportance = 1f
    }
}
