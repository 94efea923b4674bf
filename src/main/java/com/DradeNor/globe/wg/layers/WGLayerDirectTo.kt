/*
 * Shows one direct-to target at a time. showDirectTo removes the previous drawing, then adds a
 * great-circle line from the aircraft to the target in five stacked styles and a marker that
 * carries the target's name. Every object and texture it adds is recorded in components and
 * textures, which hide removes. show and add do nothing, so the layer draws only through
 * showDirectTo.
 */
package com.DradeNor.globe.wg.layers

import android.location.Location

import com.DradeNor.globe.rr.objects.features.markers.MapObjectInfo
import com.DradeNor.globe.rr.objects.features.markers.MapObjectType
import com.DradeNor.globe.wg.layers.view.AirportMarkerCreator
import com.DradeNor.globe.wg.layers.view.BitmapLabel
import com.DradeNor.globe.wg.layers.view.WGDirectToWideVectorInfo
import com.DradeNor.globe.wg.layers.view.WGDirectToWideVectorInfoGrey1
import com.DradeNor.globe.wg.layers.view.WGDirectToWideVectorInfoGrey2
import com.DradeNor.globe.wg.layers.view.WGDirectToWideVectorInfoGrey3
import com.DradeNor.globe.wg.layers.view.WGDirectToWideVectorInfoGrey4
import com.DradeNor.globe.wg.layers.view.WGMarkerInfo
import com.DradeNor.globe.wg.layers.view.WaypointMarkerCreator
import com.DradeNor.globe.wg.layers.view.createMarker
import com.mousebird.maply.ComponentObject
import com.mousebird.maply.MaplyBaseController
import com.mousebird.maply.MaplyTexture
import com.mousebird.maply.Point2d
import com.mousebird.maply.VectorObject

/**
 * Direct-to: a great-circle line from the aircraft to the target over its four shadow widths, and
 * the target's marker with its name. Without an aircraft location only the marker is drawn.
 */
class WGLayerDirectTo(private val globeController: IGlobeController) : WGLayer(), IWGLayerDirectTo {

    /**
     * Four grey styles and then the main style, each added in list order over the same vector.
     */
    private val lineInfos = listOf(
        WGDirectToWideVectorInfoGrey4(), WGDirectToWideVectorInfoGrey3(), WGDirectToWideVectorInfoGrey2(),
        WGDirectToWideVectorInfoGrey1(), WGDirectToWideVectorInfo()
    )

    private val markerInfo = WGMarkerInfo().apply {
        // The highest possible layout importance ranks this marker above any other in layout.
        layoutImportance = Float.MAX_VALUE
        drawPriority = IWGLayer.ZORDER_DIRECT_TO_MARKER
    }

    private val components = ArrayList<ComponentObject>()
    private val textures = ArrayList<MaplyTexture>()

    override fun showDirectTo(info: MapObjectInfo?, plane: Location?) {
        // Clearing first makes each call replace the drawing rather than add to it, and a null
        // target just leaves the layer empty.
        hide()
        info ?: return
        val target = Point2d.FromDegrees(info.location.longitude, info.location.latitude)
        if (plane != null) {
            val vector = VectorObject()
            vector.addLinear(arrayOf(Point2d.FromDegrees(plane.longitude, plane.latitude), target))
            vector.subdivideToGlobeGreatCircle(IWGLayer.epsilon)
            lineInfos.forEach {
                components.add(globeController.addWideVector(vector, it, MaplyBaseController.ThreadMode.ThreadCurrent))
            }
        }
        // Airports take their icon from the airport set; every other type uses the waypoint set.
        val icon = if (info.type == MapObjectType.AIRPORT) AirportMarkerCreator.getIcon(info.iconType)
        else WaypointMarkerCreator.getIcon(info.iconType)
        // The name is drawn into the bitmap itself, so each call builds a new texture.
        val bitmap = BitmapLabel.createIconMarkerWithLabel(info.name, icon)
        val tex = globeController.addTexture(bitmap, texSettings, MaplyBaseController.ThreadMode.ThreadCurrent)
        textures.add(tex)
        val marker = createMarker(true, info, info, tex, bitmap.width.toDouble(), bitmap.height.toDouble(), Float.MAX_VALUE)
        components.add(globeController.addScreenMarker(marker, markerInfo, MaplyBaseController.ThreadMode.ThreadCurrent))
    }

    override fun add() {}

    override fun remove() {
        hide()
    }

    override fun show() {}

    override fun hide() {
        globeController.removeObjects(components, MaplyBaseController.ThreadMode.ThreadCurrent)
        components.clear()
        // Textures are freed together with the objects, because each showDirectTo makes a new one.
        globeController.removeTextures(textures, MaplyBaseController.ThreadMode.ThreadAny)
        textures.clear()
    }
}
