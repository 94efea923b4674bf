/*
 * Draws a flight route on a globe as wide lines, rotated airway labels and waypoint or airport
 * markers. The three-argument updateRoute stores the route as departure, then the given parts,
 * then destination. show() walks that list and adds map objects, keeping each returned component
 * and texture in lists. hide() removes those components and textures again. The no-argument
 * updateRoute re-adds the airway labels, flipping those that would read upside down once the globe
 * heading has changed. show() only appends to the component lists, so hide() must run before
 * show() redraws, or the earlier objects stay on the globe.
 */
package com.DradeNor.globe.wg.layers

import android.graphics.Bitmap
import android.location.Location
import android.os.Handler
import android.os.Looper

import com.DradeNor.globe.rr.objects.features.markers.MapObjectInfo
import com.DradeNor.globe.rr.objects.features.markers.MapObjectType
import com.DradeNor.globe.wg.WGGlobeController
import com.DradeNor.globe.wg.layers.helpers.RRMarkersClusterGenerator
import com.DradeNor.globe.wg.layers.view.AirportMarkerCreator
import com.DradeNor.globe.wg.layers.view.AirwayMarkerCreator
import com.DradeNor.globe.wg.layers.view.BitmapLabel
import com.DradeNor.globe.wg.layers.view.WGRouteAirportMarkerInfo
import com.DradeNor.globe.wg.layers.view.WGRouteAirwaysMarkerInfo
import com.DradeNor.globe.wg.layers.view.WGRouteMarkerInfo
import com.DradeNor.globe.wg.layers.view.WGRouteWideVectorInfo
import com.DradeNor.globe.wg.layers.view.WGRouteWideVectorInfoBorderWhite
import com.DradeNor.globe.wg.layers.view.WGRouteWideVectorInfoGrey1
import com.DradeNor.globe.wg.layers.view.WGRouteWideVectorInfoGrey2
import com.DradeNor.globe.wg.layers.view.WGRouteWideVectorInfoGrey3
import com.DradeNor.globe.wg.layers.view.WGRouteWideVectorInfoGrey4
import com.DradeNor.globe.wg.layers.view.WGRouteWideVectorSidStarInfo
import com.DradeNor.globe.wg.layers.view.WaypointMarkerCreator
import com.DradeNor.map.features.route.MapObjectConverter
import com.mousebird.maply.ComponentObject
import com.mousebird.maply.MaplyBaseController
import com.mousebird.maply.MaplyTexture
import com.mousebird.maply.Point2d
import com.mousebird.maply.ScreenMarker
import com.mousebird.maply.VectorObject

import utils.LogUtils

/**
 * Holds the route and every globe object made for it, so later hide and heading updates can reach
 * them.
 */
class WGLayerRoute(val globeController: IGlobeController) : WGLayer(), IWGLayerRoute {
    private val TAG = WGLayerRoute::class.simpleName.toString()

    /**
     * Components returned by the controller are kept so hide() can pass them back to
     * removeObjects.
     */
    private var markersComponent = arrayListOf<ComponentObject>()
    private var vectorsComponent = arrayListOf<ComponentObject>()

    private val vectorInfoWide = WGRouteWideVectorInfo()
    private val vectorInfoSidStarWide = WGRouteWideVectorSidStarInfo()
    private val vectorInfoWideBorderWhite = WGRouteWideVectorInfoBorderWhite()
    private val vectorInfoWideBorderGrey1 = WGRouteWideVectorInfoGrey1()
    private val wgRouteWideVectorInfoGrey2 = WGRouteWideVectorInfoGrey2()
    private val wgRouteWideVectorInfoGrey3 = WGRouteWideVectorInfoGrey3()
    private val wgRouteWideVectorInfoGrey4 = WGRouteWideVectorInfoGrey4()

    private val handler = Handler(Looper.getMainLooper())

    /**
     * Every texture made for markers and labels goes here so hide() or remove() can release it.
     */
    private val textures = mutableListOf<MaplyTexture>()
    private var routeParts = mutableListOf<MapObjectInfo>()
    private var adep: MapObjectInfo? = null
    private var ades: MapObjectInfo? = null

    /**
     * Heading change threshold, compared against raw headings that are converted with
     * Math.toDegrees later, so it is in radians.
     */
    private val deltaDouble = 0.01f

    /**
     * Each airway label marker paired with its angle in degrees; labelIndices and labelComponents
     * are filled at the same positions.
     */
    private val labelMarkers = mutableListOf<Pair<ScreenMarker, Double>>()
    private val labelIndices = mutableListOf<Int>()
    private val labelComponents = arrayListOf<ComponentObject>()
    private var currentGlobeHeading = 0.0

    /**
     * Storing the starting heading means the first updateAirwayLabels call does nothing until the
     * view actually rotates.
     */
    init {
        val markerClusterGenerator = RRMarkersClusterGenerator(9)
        markerClusterGenerator.setShowTopMarker(true)
        globeController.addClusterGenerator(markerClusterGenerator)

        currentGlobeHeading = globeController.getViewState().heading
    }


    override fun add() {

    }

    override fun show() {
        // A line needs at least two parts; the size check alone already covers the empty case.
        if (routeParts.isEmpty() || routeParts.size <= 1) return
        clearAirwayLabels()
        // The same value goes to both airport markers; for four parts it is 9.
        val start = routeParts.size + 5

        var curPoint: Point2d? = null
        // curPoint only moves on non-segment parts, so a segment's line starts at the point before
        // it. For [A, AW1, B], index 0 draws nothing because its next part is a segment, index 1
        // draws A to B labelled AW1, and index 2 has no next point. For [A, B], index 0 draws A to
        // B with the DCT label.
        routeParts.forEachIndexed { index, info ->
            if (!isSegment(info)) {
                curPoint = Point2d.FromDegrees(info.location.longitude, info.location.latitude)
            }

            showAirway(curPoint, getSegmentEndPoint(index, routeParts), getSegmentLabel(index, routeParts), index)

            // Identity with the stored departure is needed. A waypoint that merely equals it by
            // value is drawn as an ordinary route point.
            if (index == 0 && isAdepAdes(info, adep)) {
                showAdesOrAdepPoint(WGRouteAirportMarkerInfo(start), info, markersComponent, textures)
                return@forEachIndexed
            } else if ((index + 1 == routeParts.size) && isAdepAdes(info, ades)) {
                showAdesOrAdepPoint(WGRouteAirportMarkerInfo(start), info, markersComponent, textures)
                return@forEachIndexed
            } else if (isSegment(info)) {
                return@forEachIndexed
            } else {
                val prevInfo = routeParts.getOrNull(index - 1)
                val nextInfo = routeParts.getOrNull(index + 1)

                // The label is enabled where the neighbours' urn differs or the previous part is
                // "DCT". A point between two parts sharing an urn gets enable false. At index 0,
                // getOrNull yields null for the previous part.
                showPointOnRoute(info, index, prevInfo?.urn != nextInfo?.urn || prevInfo?.urn == "DCT")
            }
        }
    }

    /**
     * The cast throws if the controller is not a WGGlobeController. Texture removal is posted to
     * the main looper and runs 200 ms later.
     */
    override fun remove() {
        globeController as WGGlobeController

        handler.postDelayed({
            globeController.removeTextures(textures, MaplyBaseController.ThreadMode.ThreadAny)
        }, 200)
    }

    override fun hide() {
        globeController.removeObjects(markersComponent, MaplyBaseController.ThreadMode.ThreadCurrent)
        markersComponent.clear()

        globeController.removeObjects(vectorsComponent, MaplyBaseController.ThreadMode.ThreadCurrent)
        vectorsComponent.clear()

        globeController.removeObjects(labelComponents, MaplyBaseController.ThreadMode.ThreadCurrent)
        // labelComponents were already removed from the globe above, so this only empties the
        // lists.
        clearAirwayLabels()

        (globeController as? WGGlobeController)?.let {
            it.removeTextures(textures.toList(), MaplyBaseController.ThreadMode.ThreadCurrent)
            textures.clear()
        }
    }

    override fun updateRoute() {
        updateAirwayLabels()
    }

    /**
     * Adds one route segment with its label. Nothing is drawn when either end is null.
     */
    private fun showAirway(curPoint: Point2d?, nextPoint: Point2d?, segmentMapInfo: MapObjectInfo, index: Int) {
        if (curPoint == null || nextPoint == null) {
            LogUtils.LOGD(TAG, "showAirway method cant accept null as parameter(s)")
            return
        }

        val vector = VectorObject()
        vector.selectable = true
        vector.addLinear(arrayOf<Point2d>(curPoint, nextPoint))
        // Subdivision tolerance passed to subdivideToGlobeGreatCircle, so the line follows the
        // great circle.
        val angle = 0.00029036692062274613
        vector.subdivideToGlobeGreatCircle(angle)
        // Each segment yields six wide vectors: the white border and four grey infos, then one
        // coloured by segment type.
        vectorsComponent.add(globeController.addWideVector(vector, vectorInfoWideBorderWhite, MaplyBaseController.ThreadMode.ThreadCurrent))
        vectorsComponent.add(globeController.addWideVector(vector, vectorInfoWideBorderGrey1, MaplyBaseController.ThreadMode.ThreadCurrent))
        vectorsComponent.add(globeController.addWideVector(vector, wgRouteWideVectorInfoGrey2, MaplyBaseController.ThreadMode.ThreadCurrent))
        vectorsComponent.add(globeController.addWideVector(vector, wgRouteWideVectorInfoGrey3, MaplyBaseController.ThreadMode.ThreadCurrent))
        vectorsComponent.add(globeController.addWideVector(vector, wgRouteWideVectorInfoGrey4, MaplyBaseController.ThreadMode.ThreadCurrent))
        if (segmentMapInfo.type == MapObjectType.SID_STAR) {
            vectorsComponent.add(globeController.addWideVector(vector, vectorInfoSidStarWide, MaplyBaseController.ThreadMode.ThreadCurrent))
        } else {
            vectorsComponent.add(globeController.addWideVector(vector, vectorInfoWide, MaplyBaseController.ThreadMode.ThreadCurrent))
        }

        val bitmap = if (segmentMapInfo.type == MapObjectType.SID_STAR) {
            BitmapLabel.createSidStarLabel(segmentMapInfo.name)
        } else {
            BitmapLabel.createAirwayLabel(segmentMapInfo.name)
        }
        // texSettings comes from WGLayer.
        val tex = globeController.addTexture(bitmap, texSettings, MaplyBaseController.ThreadMode.ThreadCurrent)
        textures.add(tex)

        val locationCurPoint = Location("").also {
            it.latitude = curPoint.toDegrees().y
            it.longitude = curPoint.toDegrees().x
        }
        val locationNextPoint = Location("").also {
            it.latitude = nextPoint.toDegrees().y
            it.longitude = nextPoint.toDegrees().x
        }
        val middle = AirwayMarkerCreator.getMiddlePoint(locationCurPoint, locationNextPoint)

        // The label is placed at the segment midpoint by overwriting the info's location. For
        // direct segments this is the single shared DCT_INFO object, so each direct segment
        // rewrites the same location.
        segmentMapInfo.location.longitude = middle.longitude
        segmentMapInfo.location.latitude = middle.latitude

        // The angle is kept in degrees; updateAirwayLabels converts it to radians when it sets the
        // rotation.
        val originalAngle = AirwayMarkerCreator.getAngle(locationCurPoint, locationNextPoint)

        val airwayLabel = AirwayMarkerCreator.create(false, segmentMapInfo, segmentMapInfo, tex, bitmap.width.toDouble(),
            bitmap.height.toDouble(), Float.MAX_VALUE, originalAngle
        )
        addAirwayLabels(airwayLabel, originalAngle, index)

    }

    /**
     * Returns the next part's position in radians, matching Point2d.FromDegrees above. It returns
     * null when the next part is itself a segment or the list ends.
     */
    private fun getSegmentEndPoint(index: Int, routeParts: List<MapObjectInfo>): Point2d? {
        return if (index + 1 < routeParts.size) {
            routeParts[index + 1].let { if (!isSegment(it)) Point2d(Math.toRadians(it.location.longitude), Math.toRadians(it.location.latitude)) else null }
        } else {
            null
        }
    }


    /**
     * Segment parts label themselves; anything else gets the direct-route label.
     */
    private fun getSegmentLabel(index: Int, routeParts: List<MapObjectInfo>) =
            if (isSegment(routeParts[index])) routeParts[index] else MapObjectConverter.DCT_INFO


    /**
     * Only replaces the stored route. Nothing is drawn until show() is called.
     */
    override fun updateRoute(routeParts: List<MapObjectInfo>, adep: MapObjectInfo?, ades: MapObjectInfo?) {
        this.routeParts.clear()
        if (adep != null) {
            this.routeParts.add(adep)
        }
        this.routeParts.addAll(routeParts)
        if (ades != null) {
            this.routeParts.add(ades)
        }

        this.adep = adep
        this.ades = ades
    }

    private fun showAdesOrAdepPoint(info: WGRouteAirportMarkerInfo, mapObjectInfo: MapObjectInfo,
                                    markersComponent: ArrayList<ComponentObject>, textures: MutableList<MaplyTexture>) {
        val marker = AirportMarkerCreator.createAdepOrAdesMarker(mapObjectInfo, globeController)
        markersComponent.add(globeController.addScreenMarker(marker, info, MaplyBaseController.ThreadMode.ThreadCurrent))
        // The marker's texture is recorded so hide() releases it with the others.
        marker.tex.also { textures.add(it) }
    }

    /**
     * Adds two markers per waypoint: the icon, then its name label. The label is offset by
     * -(iconHeight/2 + labelHeight/2) using integer division; a 33 px icon and 20 px label give
     * -26.
     */
    private fun showPointOnRoute(mapObjectInfo: MapObjectInfo, index: Int, enable: Boolean) {
        val bitmapPink = WaypointMarkerCreator.getIcon(mapObjectInfo.iconType)
        val texPink = globeController.addTexture(bitmapPink, texSettings, MaplyBaseController.ThreadMode.ThreadCurrent)
        val markerPink = WaypointMarkerCreator.create(enable, mapObjectInfo, mapObjectInfo, texPink, bitmapPink.width.toDouble(), bitmapPink.height.toDouble(), Float.MAX_VALUE)
        markersComponent.add(globeController.addScreenMarker(markerPink, WGRouteAirportMarkerInfo(index), MaplyBaseController.ThreadMode.ThreadCurrent))
        textures.add(texPink)

        val bitmap = BitmapLabel.createRouteLabel(mapObjectInfo.name, enable)
        val tex = globeController.addTexture(bitmap, texSettings, MaplyBaseController.ThreadMode.ThreadCurrent)
        val marker = WaypointMarkerCreator.create(enable, mapObjectInfo, mapObjectInfo, tex, bitmap.width.toDouble(), bitmap.height.toDouble(),
                0.0, (-bitmapPink.height / 2 - bitmap.height / 2).toDouble(), Float.MAX_VALUE)
        markersComponent.add(globeController.addScreenMarker(marker, WGRouteMarkerInfo(index), MaplyBaseController.ThreadMode.ThreadCurrent))
        textures.add(tex)
    }

    /**
     * Airways, NAT airways and SID/STAR parts are segments between points, not points.
     */
    private fun isSegment(mapObjectInfo: MapObjectInfo) =
            mapObjectInfo.type == MapObjectType.AIRWAY || mapObjectInfo.type == MapObjectType.AIRWAY_NAT ||
                    mapObjectInfo.type == MapObjectType.SID_STAR

    /**
     * Uses reference equality, so only the exact object passed to updateRoute as adep or ades
     * matches.
     */
    private fun isAdepAdes(mapObjectInfo: MapObjectInfo, adepAdes: MapObjectInfo?) = mapObjectInfo === adepAdes &&
            (mapObjectInfo.type == MapObjectType.AIRPORT || mapObjectInfo.type == MapObjectType.COORDINATES)


    /**
     * Appends to the three label lists in step so index idx refers to the same label in each.
     */
    private fun addAirwayLabels(airwayLabel: ScreenMarker, angle: Double, idx: Int) {
        labelMarkers.add(airwayLabel to angle)
        labelIndices.add(idx)
        val compObj = globeController.addScreenMarker(airwayLabel,
            WGRouteAirwaysMarkerInfo(idx),
            MaplyBaseController.ThreadMode.ThreadCurrent)
        labelComponents.add(compObj)
    }

    /**
     * Only empties the lists; removing their components from the globe is left to the caller.
     */
    private fun clearAirwayLabels() {
        labelMarkers.clear()
        labelIndices.clear()
        labelComponents.clear()
    }

    private fun updateAirwayLabels() {
        // Headings within 0.01 rad of the last redraw leave the labels as they are.
        if (Math.abs(currentGlobeHeading - globeController.getViewState().heading) < deltaDouble) return

        if (labelMarkers.isEmpty()) {
            LogUtils.LOGD(TAG, "no originalAirwayLabelAngles! We can't remove old labels and don't have the data to proceed!")
            return
        }

        // All labels are removed and re-added, because a marker's rotation is set before it is
        // added again.
        globeController.removeObjects(labelComponents, MaplyBaseController.ThreadMode.ThreadCurrent)
        labelComponents.clear()
        currentGlobeHeading = globeController.getViewState().heading

        // Labels that would appear upside down at the current heading are turned by 180 degrees
        labelMarkers.forEachIndexed { idx, item ->
            val marker = item.first
            val originalAngle = item.second
            // The sign of the original angle picks the flip direction: +180 for angles of zero or
            // more, -180 otherwise.
            val figure = if (originalAngle >= 0) 1 else -1
            val newAngle = Math.toDegrees(currentGlobeHeading) + originalAngle

            // Example: original 30°, heading 100° gives newAngle 130. That is outside ±90, so the
            // label turns to 210°, which is about 3.67 rad and passes the range check.
            if (newAngle >= -90 && newAngle <= 90) {
                marker.rotation = Math.toRadians(originalAngle)
            } else {
                //-20.2 + (-180) = -200.2
                val newVal = originalAngle + (figure * 180)
                val rotation = Math.toRadians(newVal)
                if (rotation >= -180 && rotation <= 180) {
                    marker.rotation = Math.toRadians(newVal)
                }
            }

            // Each label is re-added with its stored route index, not its position in
            // labelMarkers.
            val compObj = globeController.addScreenMarker(marker,
                WGRouteAirwaysMarkerInfo(labelIndices[idx]),
                MaplyBaseController.ThreadMode.ThreadCurrent)
            labelComponents.add(compObj)
        }
    }

}
