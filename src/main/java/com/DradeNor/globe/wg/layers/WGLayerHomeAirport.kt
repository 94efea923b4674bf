package com.DradeNor.globe.wg.layers

import android.os.Handler
import android.os.Looper

import com.DradeNor.globe.rr.objects.features.markers.MapObjectInfo
import com.DradeNor.globe.wg.layers.view.AirportMarkerCreator
import com.DradeNor.globe.wg.layers.view.BitmapLabel
import com.DradeNor.globe.wg.layers.view.WGMarkerInfo
import com.mousebird.maply.ComponentObject
import com.mousebird.maply.MaplyBaseController
import com.mousebird.maply.MaplyTexture

class WGLayerHomeAirport (private val globeController: IGlobeController): WGLayer(), IWGLayerHomeAirport {

    private val markerInfo = WGMarkerInfo()
    private var markerObject: ComponentObject? = null
    private var texture: MaplyTexture? = null

    /**
     * Maximum layout importance and a fixed draw priority rank this marker above other markers
     * when the globe lays them out.
     */
    init {
        markerInfo.apply {
            layoutImportance = Float.MAX_VALUE
            drawPriority = 60100
        }
    }

    override fun show(mapObjectInfo: MapObjectInfo?) {
        // A null object returns before anything is cleared, so the current marker stays in place.
        mapObjectInfo ?: return

        // Clears the previous marker and texture first so only one home airport marker is on the globe.
        hide()
        remove()

        val icon = AirportMarkerCreator.getIcon(mapObjectInfo.iconType)

        // These icon types get the IFR route label, all others the VFR one
        val label = when (mapObjectInfo.iconType) {
            1, 2, 5, 7 -> BitmapLabel.createIFRRouteIcon(mapObjectInfo.name, icon)
            else -> BitmapLabel.createVFRRouteIcon(mapObjectInfo.name, icon)
        }

        texture = globeController.addTexture(label, texSettings, MaplyBaseController.ThreadMode.ThreadCurrent)

        val screenMarker = AirportMarkerCreator.create(
                true,
                mapObjectInfo,
                mapObjectInfo,
                texture!!,
                label.width.toDouble(),
                label.height.toDouble(),
                Float.MAX_VALUE
        )

        markerObject = globeController.addScreenMarker(screenMarker, markerInfo, MaplyBaseController.ThreadMode.ThreadCurrent)
    }

    override fun add() {
        //DO NOTHING
    }

    override fun show() {
        //DO NOTHING
    }

    override fun hide() {
        if (markerObject != null) {
            globeController.removeObject(markerObject!!, MaplyBaseController.ThreadMode.ThreadCurrent)
            markerObject = null
        }
    }

    /**
     * The texture is freed 200 ms later on the main thread, but the field is cleared at once. A
     * show() that follows straight away can therefore add a new texture without waiting.
     */
    override fun remove() {
        texture?.let {
            val h = Handler(Looper.getMainLooper())
            h.postDelayed({ globeController.removeTexture(it, MaplyBaseController.ThreadMode.ThreadAny) }, 200)
        }
        texture = null
    }
}
