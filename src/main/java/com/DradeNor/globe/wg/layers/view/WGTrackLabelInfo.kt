/*
 * Styles track labels as black monospace text with a black outline of 1.0, centred on their point,
 * using a font size read once from resources.
 */
package com.DradeNor.globe.wg.layers.view

import lorrevio.App
import android.graphics.Color.BLACK
import android.graphics.Typeface
import com.DradeNor.R
import com.mousebird.maply.LabelInfo

internal class WGTrackLabelInfo: LabelInfo() {

    companion object {
        /**
         * This is read once, when the companion is first accessed, and every label instance then
         * shares the value.
         */
        val FONT_SIZE = App.getAppContext().resources.getDimensionPixelSize(R.dimen.screen_label_size_track).toFloat()
    }

    init {
        fontSize = FONT_SIZE
        textColor = BLACK
        typeface = Typeface.MONOSPACE
        layoutPlacement = LayoutCenter
        outlineColor = BLACK
        outlineSize = 1.0f
        // This matches the track marker priority and sits above every track line layer.
        drawPriority = 80200
        layoutImportance = 1.0f
    }
}
