/*
 * Sets the style for the move marker, at priority 100200.
 */
package com.DradeNor.globe.wg.layers.view

import com.mousebird.maply.MarkerInfo

class WGMoveMarkerInfo : MarkerInfo() {
    /**
     * This initializer runs before init because it is declared first; inside this class the name
     * refers to this field, so init calls the setter explicitly.
     */
    private val layoutImportance = Float.MAX_VALUE
    init {
        drawPriority = 100200
        setLayoutImportance(layoutImportance)
    }
}
