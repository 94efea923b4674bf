/*
 * Adapts two Maply controllers to the IGlobeController interface: object, texture, layer and light
 * calls are forwarded to the MaplyBaseController, while camera work (view location, height,
 * heading, zoom limits, animation, gestures) goes to the GlobeController and its GlobeView.
 * Construction reads the app's current orientation, applies that orientation's zoom limits and
 * then restores the starting height. It then clears the lights and adds one only on a specific
 * device. The only state kept here is the last heading requested, which lets repeated setHeading
 * calls return early.
 */
package com.DradeNor.globe.wg

import lorrevio.App

import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Bitmap
import android.os.Build

import com.DradeNor.globe.wg.layers.IGlobeController
import com.mousebird.maply.ActiveObject
import com.mousebird.maply.ClusterGenerator
import com.mousebird.maply.ComponentObject
import com.mousebird.maply.GlobeController
import com.mousebird.maply.GlobeView
import com.mousebird.maply.LabelInfo
import com.mousebird.maply.Layer
import com.mousebird.maply.LayerThread
import com.mousebird.maply.Light
import com.mousebird.maply.MaplyBaseController
import com.mousebird.maply.MaplyTexture
import com.mousebird.maply.MarkerInfo
import com.mousebird.maply.Point2d
import com.mousebird.maply.Point3d
import com.mousebird.maply.ScreenLabel
import com.mousebird.maply.ScreenMarker
import com.mousebird.maply.VectorInfo
import com.mousebird.maply.VectorObject
import com.mousebird.maply.WideVectorInfo

/**
 * An implementation of the [IGlobeController] interface that controls maps on the globe.
 */
class WGGlobeController(val globeController: MaplyBaseController, val controller: GlobeController) : IGlobeController {

    /**
     * Last heading passed to setHeading, starting at 0.0, so a first call with 0.0 changes
     * nothing.
     */
    private var heading = 0.0

    override fun getCenterScreenLocation(): Point3d {
            val globeView: GlobeView = controller.globeView
            return globeView.loc
        }

    override fun getViewState(): GlobeController.ViewState {
            return controller.viewState
        }

    override fun getMaplyBaseController(): MaplyBaseController = globeController

    /**
     * Yields 0.0 when the globe view is null, so callers that scale this value also get 0.0.
     */
    override fun getCurrentHeight(): Double {
            val globeView = controller.globeView
            return globeView?.height ?: 0.0
        }

    /**
     * Does nothing while the globe view is null.
     */
    override fun setCurrentHeight(newHeight: Double) {
            val globeView = controller.globeView
            if (globeView != null) {
                globeView.height = newHeight
            }
        }

    init {

        val context: Context = App.getAppContext()
        val resources: Resources = context.resources

        // Applies the current orientation's zoom limits. No orientation change has occurred,
        // so the initial height is kept.
        val initialHeight = getCurrentHeight()
        // updateZoomLimits also rescales the height by 0.25 or 4.0 as if the orientation had
        // changed; for example, a portrait start at 2.0 becomes 0.5, and the next line puts it
        // back to 2.0.
        updateZoomLimits(resources.configuration.orientation)
        setCurrentHeight(initialHeight)

        // Removes the controller's existing lights, so on other devices this code adds none.
        globeController.clearLights()
        fixNexus7Lights()
    }

    /**
     * Adds an extra light on Nexus 7 devices.
     */
    private fun fixNexus7Lights() {
        val manufacturer = Build.MANUFACTURER
        val model = Build.MODEL

        // Both values must match exactly, including case.
        if (manufacturer == "asus" && model == "Nexus 7") {
            val light = Light()
            light.setPos(Point3d(0.75, 0.5, -1.0))
            light.setAmbient(0.6f, 0.6f, 0.6f, 1.0f)
            light.setDiffuse(0.5f, 0.5f, 0.5f, 1.0f)
            light.setViewDependent(false)
            globeController.addLight(light)
        }
    }

    override fun addActiveObject(activeObject: ActiveObject) {
        globeController.addActiveObject(activeObject)
    }

    override fun addClusterGenerator(clusterGenerator: ClusterGenerator) {
        globeController.addClusterGenerator(clusterGenerator)
    }


    override fun addLayer(layer: Layer) {
        globeController.addLayer(layer)
    }

    override fun addScreenLabel(label: ScreenLabel, labelInfo: LabelInfo, mode: MaplyBaseController.ThreadMode): ComponentObject? {
        return globeController.addScreenLabel(label, labelInfo, mode)
    }

    override fun addScreenLabels(labels: List<ScreenLabel>, labelInfo: LabelInfo, threadAny: MaplyBaseController.ThreadMode): ComponentObject? {
        return globeController.addScreenLabels(labels, labelInfo, threadAny)
    }

    override fun addScreenMarker(marker: ScreenMarker, markerInfo: MarkerInfo, mode: MaplyBaseController.ThreadMode): ComponentObject? {
        return globeController.addScreenMarker(marker, markerInfo, mode)
    }

    override fun addScreenMarkers(markers: List<ScreenMarker>, markerInfo: MarkerInfo, threadAny: MaplyBaseController.ThreadMode): ComponentObject? {
        return globeController.addScreenMarkers(markers, markerInfo, threadAny)
    }

    override fun addTexture(image: Bitmap, settings: MaplyBaseController.TextureSettings, mode: MaplyBaseController.ThreadMode): MaplyTexture? {
        return globeController.addTexture(image, settings, mode)
    }

    override fun addVector(vectorObject: VectorObject, vectorInfo: VectorInfo, threadAny: MaplyBaseController.ThreadMode): ComponentObject? {
        return globeController.addVector(vectorObject, vectorInfo, threadAny)
    }

    override fun addVectors(vecs: List<VectorObject>, vecInfo: VectorInfo, mode: MaplyBaseController.ThreadMode): ComponentObject? {
        return globeController.addVectors(vecs, vecInfo, mode)
    }

    override fun addWideVector(vectorObject: VectorObject, vectorInfo: WideVectorInfo, threadAny: MaplyBaseController.ThreadMode): ComponentObject? {
        return globeController.addWideVector(vectorObject, vectorInfo, threadAny)
    }

    override fun addWideVectors(vecs: List<VectorObject>, wideVecInfo: WideVectorInfo, mode: MaplyBaseController.ThreadMode): ComponentObject? {
        return globeController.addWideVectors(vecs, wideVecInfo, mode)
    }

    override fun animatePositionGeo(x: Double, y: Double, z: Double, howLong: Double) {
        var z = z
        // Here z is a view height, so a smaller value is closer to the globe; a request for 0.01
        // is raised to 0.05, keeping animations from ending closer than MAX_ZOOM_FOR_ANIMATION.
        // Callers that need to go closer use animatePositionGeoNoLimitCheck.
        if (z < MAX_ZOOM_FOR_ANIMATION) {
            z = MAX_ZOOM_FOR_ANIMATION
        }
        animatePositionGeoNoLimitCheck(x, y, z, howLong)
    }

    override fun animatePositionGeoNoLimitCheck(x: Double, y: Double, z: Double, howLong: Double) {
        controller.animatePositionGeo(x, y, z, howLong)
    }


    override fun disableObject(comp: ComponentObject?, threadCurrent: MaplyBaseController.ThreadMode) {
        globeController.disableObject(comp, threadCurrent)
    }

    override fun disableObjects(comps: List<ComponentObject>, threadCurrent: MaplyBaseController.ThreadMode) {
        globeController.disableObjects(comps, threadCurrent)
    }

    override fun enableObject(comp: ComponentObject, threadCurrent: MaplyBaseController.ThreadMode) {
        globeController.enableObject(comp, threadCurrent)
    }

    override fun makeLayerThread(handlesViewUpdates: Boolean): LayerThread? {
        return globeController.makeLayerThread(handlesViewUpdates)
    }

    override fun removeLayer(layer: Layer) {
        globeController.removeLayer(layer)
    }

    override fun removeObject(compObj: ComponentObject, mode: MaplyBaseController.ThreadMode) {
        globeController.removeObject(compObj, mode)
    }

    override fun removeObjects(compObjs: List<ComponentObject>, mode: MaplyBaseController.ThreadMode) {
        globeController.removeObjects(compObjs, mode)
    }

    override fun removeTexture(texture: MaplyTexture?, threadCurrent: MaplyBaseController.ThreadMode) {
        globeController.removeTexture(texture, threadCurrent)
    }

    override fun removeTextures(textures: List<MaplyTexture>, threadAny: MaplyBaseController.ThreadMode) {
        globeController.removeTextures(textures, threadAny)
    }

    override fun screenPointFromGeo(location: Point2d): Point2d? {
        return globeController.screenPointFromGeo(location)
    }

    override fun setGesturesDelegate(_gestureDelegate: GlobeController.GestureDelegate?) {
        controller.gestureDelegate = _gestureDelegate
    }

    override fun setHeading(heading: Double) {

        // Exact double comparison, so only an identical value skips the update.
        if (this.heading == heading)
            return

        this.heading = heading

        // When the view is null, only the cached heading changes and the controller is not
        // touched.
        if (controller.globeView != null) {
            controller.heading = heading
            // With keep-north-up on, the controller still records the heading, but the view is
            // held at 0.0 so north stays at the top.
            if (!controller.getKeepNorthUp()) {
                val globeView = controller.globeView
                globeView.heading = heading
            } else {
                val globeView = controller.globeView
                globeView.heading = 0.0
            }
        }
    }

    override fun setKeepNorthUp(keepNorthUp: Boolean) {
        controller.setKeepNorthUp(keepNorthUp)
    }

    /**
     * Sets the min and max heights for the orientation and rescales the current height by the 4:1
     * ratio between the landscape and portrait maxima (4.4 / 1.1). For example, turning to
     * portrait at height 2.0 gives limits 0.0005 to 1.1 and height 0.5, while turning to landscape
     * at 0.5 gives limits 0.0005 to 4.4 and height 2.0. For any other orientation value, maxZoom
     * stays 0.0 and the height is unchanged.
     */
    override fun updateZoomLimits(orientation: Int) {
        val currentHeight = getCurrentHeight()
        var maxZoom = 0.0
        var newHeight = currentHeight
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            maxZoom = MAX_ZOOM_PORTRAIT
            // A height already equal to the portrait maximum is left as it is instead of being
            // quartered.
            newHeight = if (currentHeight != maxZoom) 0.25 * currentHeight else currentHeight
        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            maxZoom = MAX_ZOOM_LANDSCAPE
            // A height already equal to the landscape maximum is left as it is instead of being
            // multiplied by four.
            newHeight = if (currentHeight != maxZoom) 4.0 * currentHeight else currentHeight
        }
        controller.setZoomLimits(MIN_ZOOM, maxZoom)
        setCurrentHeight(newHeight)
    }

    companion object {

        /**
         * These are GlobeView heights: MIN_ZOOM is the closest allowed view, and each MAX_ZOOM
         * value is the farthest allowed view for its orientation.
         */
        const val MIN_ZOOM = 0.0005
        const val MAX_ZOOM_LANDSCAPE = 4.4
        const val MAX_ZOOM_PORTRAIT = 1.1
        const val MAX_ZOOM_FOR_ANIMATION = 0.05
    }
}
