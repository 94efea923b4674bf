/*
 * Shared base for the track layers. show draws trackPoints as a great-circle wide line in three
 * styles plus one screen marker per point, and keeps every globe object it adds in components so
 * that hide can take them off again. The marker texture is made once from the first point's icon
 * and kept across hide and show until remove frees it. Subclasses fill trackPoints and the four
 * info objects before show runs.
 */
package com.DradeNor.globe.wg.layers

import com.DradeNor.globe.rr.objects.features.markers.MapObjectInfo
import com.DradeNor.globe.wg.layers.view.WaypointMarkerCreator
import com.mousebird.maply.ComponentObject
import com.mousebird.maply.MaplyBaseController
import com.mousebird.maply.MaplyTexture
import com.mousebird.maply.MarkerInfo
import com.mousebird.maply.Point2d
import com.mousebird.maply.VectorObject
import com.mousebird.maply.WideVectorInfo

/**
 * Base of the recorded and the live track layers: the track as a great-circle line over its grey
 * and white borders, and a point marker at every fix. Subclasses set the styles and the points.
 */
abstract class WGLayerBaseTrack(private val globeController: IGlobeController) : WGLayer() {

    val trackPoints = ArrayList<MapObjectInfo>()
    var vectorInfo = WideVectorInfo()
    var vectorInfoWhite = WideVectorInfo()
    var vectorInfoGrey = WideVectorInfo()
    var markerInfo = MarkerInfo()

    private val components = ArrayList<ComponentObject>()
    private var texture: MaplyTexture? = null

    override fun add() {}

    override fun show() {
        // With no points there is nothing to draw, not even markers.
        if (trackPoints.isEmpty()) return
        // A single point gets only its marker, because a line needs at least two points.
        if (trackPoints.size > 1) {
            val vector = VectorObject()
            vector.addLinear(trackPoints.map { Point2d.FromDegrees(it.location.longitude, it.location.latitude) }.toTypedArray())
            vector.subdivideToGlobeGreatCircle(IWGLayer.epsilon)
            // The same vector is added once per style, giving one component each, in the order
            // grey, white, main.
            listOf(vectorInfoGrey, vectorInfoWhite, vectorInfo).forEach {
                components.add(globeController.addWideVector(vector, it, MaplyBaseController.ThreadMode.ThreadCurrent))
            }
        }
        // All markers share the first point's icon, even when later points have another iconType.
        val tex = texture ?: globeController.addTexture(
            WaypointMarkerCreator.getIcon(trackPoints[0].iconType), texSettings, MaplyBaseController.ThreadMode.ThreadCurrent
        ).also { texture = it }
        val markers = trackPoints.map { WaypointMarkerCreator.create(false, it, it, tex) }
        components.add(globeController.addScreenMarkers(markers, markerInfo, MaplyBaseController.ThreadMode.ThreadCurrent))
    }

    override fun hide() {
        // show adds objects without clearing components, so hide must run before a second show or
        // the track is drawn twice.
        globeController.removeObjects(components, MaplyBaseController.ThreadMode.ThreadCurrent)
        components.clear()
    }

    override fun remove() {
        hide()
        // The texture outlives hide so that show can reuse it, and only remove frees it.
        texture?.let { globeController.removeTexture(it, MaplyBaseController.ThreadMode.ThreadAny) }
        texture = null
    }
}
