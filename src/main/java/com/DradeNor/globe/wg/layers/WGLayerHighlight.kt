/*
 * Draws a highlight screen marker at one chosen map object on the globe. highlightPoint stores the
 * object and redraws it by calling hide() and then show(). show() draws only when an object is
 * stored, and it keeps every marker it adds in components, so hide() can remove them all in one
 * call. The marker texture is created on first use and shared by all later markers.
 */
package com.DradeNor.globe.wg.layers

import com.DradeNor.globe.rr.objects.features.markers.MapObjectInfo
import com.DradeNor.globe.wg.layers.view.HighlightMarkerCreator
import com.DradeNor.globe.wg.layers.view.WGMoveMarkerInfo
import com.mousebird.maply.ComponentObject
import com.mousebird.maply.MaplyBaseController

open class WGLayerHighlight (private val globeController: IGlobeController) : WGLayer(), IWGLayerHighlight {
    var mapObjectInfo: MapObjectInfo? = null

    private val markerInfo = WGMoveMarkerInfo()
    private val components = ArrayList<ComponentObject>()

    /**
     * Built once, on the first drawPoint, and reused for every later highlight.
     */
    private val highlightTexture by lazy {
        globeController.addTexture(HighlightMarkerCreator.getIcon(), texSettings, MaplyBaseController.ThreadMode.ThreadCurrent)
    }

    override fun add() {
        //DO NOTHING
    }

    private fun drawPoint(point: MapObjectInfo) {
        val tex = highlightTexture

        val screenMarker = HighlightMarkerCreator.create(
                true,
                point,
                point,
                tex,
                markerInfo.layoutImportance
        )

        components.add(globeController.addScreenMarker(screenMarker, markerInfo, MaplyBaseController.ThreadMode.ThreadCurrent))
    }

    override fun hide() {
        if (components.isNotEmpty()) {
            globeController.removeObjects(components, MaplyBaseController.ThreadMode.ThreadCurrent)
            components.clear()
        }
    }

    /**
     * Passing null clears the highlight: hide() removes the markers and show() then returns at
     * once.
     */
    override fun highlightPoint(point: MapObjectInfo?) {
        mapObjectInfo = point

        hide()

        show()
    }

    override fun remove() {
        //DO NOTHING
    }

    override fun show() {
        val point = mapObjectInfo ?: return

        drawPoint(point)
    }
}
