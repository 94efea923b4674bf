/*
 * Draws up to two alternate routes on a Maply globe, each running from the destination airport to
 * an alternate airport. updateAlternates(ades, ...) only stores the destination, the alternates
 * and their route-part lists; show() then walks each list and, for every leg, stacks six wide
 * vectors along a great circle, puts a rotated airway label at the leg's midpoint, and places
 * waypoint icons with name labels and the alternate's airport marker. Markers and textures are
 * kept per alternate id, and vectors in one shared list, so that hide() can remove them all from
 * the controller and drop the stored alternates. Every controller call uses
 * ThreadMode.ThreadCurrent.
 */
package com.DradeNor.globe.wg.layers

import android.location.Location

import com.DradeNor.globe.rr.objects.features.markers.MapObjectInfo
import com.DradeNor.globe.rr.objects.features.markers.MapObjectType
import com.DradeNor.globe.wg.layers.view.AirportMarkerCreator
import com.DradeNor.globe.wg.layers.view.AirwayMarkerCreator
import com.DradeNor.globe.wg.layers.view.BitmapLabel
import com.DradeNor.globe.wg.layers.view.WGRouteAirportMarkerInfo
import com.DradeNor.globe.wg.layers.view.WGRouteAirwaysMarkerInfo
import com.DradeNor.globe.wg.layers.view.WGRouteMarkerInfo
import com.DradeNor.globe.wg.layers.view.WGRouteWideVectorAlternateRouteInfo
import com.DradeNor.globe.wg.layers.view.WGRouteWideVectorInfoBorderWhite
import com.DradeNor.globe.wg.layers.view.WGRouteWideVectorInfoGrey1
import com.DradeNor.globe.wg.layers.view.WGRouteWideVectorInfoGrey2
import com.DradeNor.globe.wg.layers.view.WGRouteWideVectorInfoGrey3
import com.DradeNor.globe.wg.layers.view.WGRouteWideVectorInfoGrey4
import com.DradeNor.globe.wg.layers.view.WaypointMarkerCreator
import com.DradeNor.map.features.route.MapObjectConverter
import com.mousebird.maply.ComponentObject
import com.mousebird.maply.MaplyBaseController
import com.mousebird.maply.MaplyTexture
import com.mousebird.maply.Point2d
import com.mousebird.maply.ScreenMarker
import com.mousebird.maply.VectorObject

import utils.LogUtils

class WGLayerRouteAlternates(private val globeController: IGlobeController) : IWGLayerRouteAlternates {

    private val TAG = WGLayerRouteAlternates::class.java.simpleName
    /**
     * Keys into markerTextures and markersComponent; both maps are built with exactly these two
     * keys, so the ?.let lookups below always find a list.
     */
    private val alternate1Id = "alternate1Id"
    private val alternate2Id = "alternate2Id"
    /**
     * Start of the first leg of both alternates; updateAlternates sets it, and hide() leaves it in
     * place.
     */
    private var ades: MapObjectInfo? = null
    private var alternate1: MapObjectInfo? = null
    private var alternate2: MapObjectInfo? = null
    private var alternate1RouteParts: List<MapObjectInfo>? = null
    private var alternate2RouteParts: List<MapObjectInfo>? = null

    /**
     * Textures created for each alternate, kept so hide() can release them through removeTextures.
     */
    private val markerTextures = mutableMapOf<String, MutableList<MaplyTexture>>().apply {
        put(alternate1Id, mutableListOf())
        put(alternate2Id, mutableListOf())
    }
    /**
     * Screen-marker components per alternate: waypoint icons, name labels, airway labels and the
     * airport marker.
     */
    private val markersComponent = mutableMapOf<String, MutableList<ComponentObject>>().apply {
        put(alternate1Id, mutableListOf())
        put(alternate2Id, mutableListOf())
    }
    /**
     * Wide-vector components of both alternates share this list, so hide() removes all the lines
     * at once.
     */
    private val vectorsComponent = mutableListOf<ComponentObject>()
    /**
     * Each airway label with its rotation angle; clearAirwayLabels empties the whole list whatever
     * id it gets.
     */
    private val labelMarkers = mutableListOf<Pair<ScreenMarker, Double>>()

    /**
     * Six styles applied to the same geometry in showAirway, in the order white border, grey 1 to
     * 4, then the alternate line.
     */
    private val vectorInfoAlternate = WGRouteWideVectorAlternateRouteInfo()
    private val vectorInfoWideBorderWhite = WGRouteWideVectorInfoBorderWhite()
    private val vectorInfoWideBorderGrey1 = WGRouteWideVectorInfoGrey1()
    private val wgRouteWideVectorInfoGrey2 = WGRouteWideVectorInfoGrey2()
    private val wgRouteWideVectorInfoGrey3 = WGRouteWideVectorInfoGrey3()
    private val wgRouteWideVectorInfoGrey4 = WGRouteWideVectorInfoGrey4()

    /**
     * Records the label and adds it as a screen marker under the alternate's id, with the leg
     * index passed to WGRouteAirwaysMarkerInfo.
     */
    private fun addAirwayLabels(
        airwayLabel: ScreenMarker,
        angle: Double,
        index: Int,
        alternateId: String
    ) {
        labelMarkers.add(Pair(airwayLabel, angle))

        markersComponent[alternateId]?.let {
            val componentObject = globeController.addScreenMarker(
                airwayLabel,
                WGRouteAirwaysMarkerInfo(index),
                MaplyBaseController.ThreadMode.ThreadCurrent
            )
            it.add(componentObject)
        }
    }

    /**
     * Removes the alternate's marker components from the globe and empties that list.
     */
    private fun clearAirwayLabels(alternateId: String) {
        labelMarkers.clear()
        markersComponent[alternateId]?.let {
            globeController.removeObjects(it, MaplyBaseController.ThreadMode.ThreadCurrent)
            it.clear()
        }
    }

    /**
     * The end of leg index is the next route part, in radians, but only when that part is a point.
     * Null is returned on the last part or when an airway/SID_STAR follows, and showAirway then
     * draws nothing. For [B, J1, C], index 0 gives null and index 1 gives C.
     */
    private fun getSegmentEndPoint(index: Int, routeParts: List<MapObjectInfo>): Point2d? {
        if (index + 1 < routeParts.size) {
            val nextPoint = routeParts[index + 1]
            if (!isSegment(nextPoint))
                return Point2d(
                    Math.toRadians(nextPoint.location.longitude),
                    Math.toRadians(nextPoint.location.latitude)
                )
        }
        return null
    }

    /**
     * Airway and SID_STAR parts are legs between points and have no location of their own.
     */
    private fun isSegment(mapObjectInfo: MapObjectInfo): Boolean {
        return mapObjectInfo.type == MapObjectType.AIRWAY ||
            mapObjectInfo.type == MapObjectType.SID_STAR
    }

    private fun showAirway(
        curPoint: Point2d?,
        nextPoint: Point2d?,
        segmentMapInfo: MapObjectInfo,
        index: Int,
        alternateId: String
    ) {
        // Null ends occur normally (see getSegmentEndPoint), so this is logged and skipped.
        if (curPoint == null || nextPoint == null) {
            LogUtils.LOGD(
                TAG,
                "showAirway method cant accept null as parameter(s)"
            )
            return
        }

        val vector = VectorObject()

        vector.selectable = true

        val pts = arrayOf(curPoint, nextPoint)
        vector.addLinear(pts)
        // Tolerance passed to subdivideToGlobeGreatCircle so the two-point line follows the
        // globe's curvature; the number is used as given.
        val rad = 0.00029036692062274613
        vector.subdivideToGlobeGreatCircle(rad)

        // Each style adds its own component to the shared list, one vector object per style for
        // the same leg.
        val componentBorderWhite = globeController.addWideVector(
            vector, vectorInfoWideBorderWhite,
            MaplyBaseController.ThreadMode.ThreadCurrent
        )
        vectorsComponent.add(componentBorderWhite)

        val componentBorderGrey1 = globeController.addWideVector(
            vector, vectorInfoWideBorderGrey1,
            MaplyBaseController.ThreadMode.ThreadCurrent
        )
        vectorsComponent.add(componentBorderGrey1)

        val componentGrey2 = globeController.addWideVector(
            vector, wgRouteWideVectorInfoGrey2,
            MaplyBaseController.ThreadMode.ThreadCurrent
        )
        vectorsComponent.add(componentGrey2)

        val componentGrey3 = globeController.addWideVector(
            vector, wgRouteWideVectorInfoGrey3,
            MaplyBaseController.ThreadMode.ThreadCurrent
        )
        vectorsComponent.add(componentGrey3)

        val componentGrey4 = globeController.addWideVector(
            vector, wgRouteWideVectorInfoGrey4,
            MaplyBaseController.ThreadMode.ThreadCurrent
        )
        vectorsComponent.add(componentGrey4)

        val componentAlternateLine = globeController.addWideVector(
            vector, vectorInfoAlternate,
            MaplyBaseController.ThreadMode.ThreadCurrent
        )
        vectorsComponent.add(componentAlternateLine)

        // The label texture is stored under the alternate id so that hide() releases it.
        val airwayLabelBitmap = BitmapLabel.createSidStarLabel(segmentMapInfo.name)
        val airwayLabelTexture = globeController.addTexture(
            airwayLabelBitmap,
            WGLayer.texSettings,
            MaplyBaseController.ThreadMode.ThreadCurrent
        )
        markerTextures[alternateId]?.add(airwayLabelTexture)

        // The points go back to degrees because the midpoint and angle helpers take Location
        // objects.
        val segmentPoint1 = Location("")
        segmentPoint1.latitude = curPoint.toDegrees().y
        segmentPoint1.longitude = curPoint.toDegrees().x
        val segmentPoint2 = Location("")
        segmentPoint2.latitude = nextPoint.toDegrees().y
        segmentPoint2.longitude = nextPoint.toDegrees().x
        val middle = AirwayMarkerCreator.getMiddlePoint(segmentPoint1, segmentPoint2)

        // This writes into the passed object. For direct legs that object is the shared
        // MapObjectConverter.DCT_INFO, so its location is overwritten on each such leg.
        segmentMapInfo.location.longitude = middle.longitude
        segmentMapInfo.location.latitude = middle.latitude

        val labelAngle = AirwayMarkerCreator.getAngle(segmentPoint1, segmentPoint2)
        val airwayLabel = AirwayMarkerCreator.create(
            false,
            segmentMapInfo,
            segmentMapInfo,
            airwayLabelTexture,
            airwayLabelBitmap.width.toDouble(),
            airwayLabelBitmap.height.toDouble(),
            Float.MAX_VALUE,
            labelAngle
        )

        addAirwayLabels(airwayLabel, labelAngle, index, alternateId)
    }

    /**
     * The start point carries over between parts. A point part moves it to the point; an airway
     * part keeps it. With ades D and parts [J1, B], the route is [J1, B, ALT]: i=0 draws D to B
     * labelled J1; i=1 draws B to ALT as DCT and shows B; i=2 draws no line and shows the ALT
     * marker with priority 7.
     */
    private fun showAlternate(
        alternateRouteParts: List<MapObjectInfo>,
        ades: MapObjectInfo,
        alternate: MapObjectInfo,
        alternateId: String
    ) {
        LogUtils.LOGD(TAG, "showAlternate alternateId:$alternateId alternate:$alternate")
        // An empty part list draws nothing, not even the alternate marker, and leaves existing
        // markers in place.
        if (alternateRouteParts.isEmpty()) return

        val route = mutableListOf<MapObjectInfo>().apply {
            addAll(alternateRouteParts)
            add(alternate)
        }
        // Old markers for this id are removed first; vectors and textures from earlier calls stay
        // until hide().
        clearAirwayLabels(alternateId)
        var adepPoint = Point2d.FromDegrees(ades.location.longitude, ades.location.latitude)

        for (i in 0 until route.size) {
            val routePart = route[i]
            if (!isSegment(routePart)) {
                adepPoint = Point2d.FromDegrees(routePart.location.longitude, routePart.location.latitude)
            }
            val nextPoint = getSegmentEndPoint(i, route)
            // A leg between two points uses the direct-route info as its label source.
            val segmentMapInfo =
                if (isSegment(routePart)) routePart else MapObjectConverter.DCT_INFO
            showAirway(adepPoint, nextPoint, segmentMapInfo, i, alternateId)

            // The last index is always the appended alternate, so it gets the airport marker and
            // not a waypoint icon.
            if (i + 1 == route.size) {
                showAlternatePoint(alternate, alternateId, i)
            } else if (!isSegment(routePart)) {
                showPointOnRoute(routePart, i, alternateId)
            }
        }
    }

    /**
     * The priority is offset by 5 from the route index. The marker's own texture is kept for
     * release in hide().
     */
    private fun showAlternatePoint(
        mapObjectInfo: MapObjectInfo,
        alternateId: String,
        priority: Int
    ) {
        val marker = AirportMarkerCreator.createAdepOrAdesMarker(mapObjectInfo, globeController)

        markersComponent[alternateId]?.let {
            val componentObject = globeController.addScreenMarker(
                marker,
                WGRouteAirportMarkerInfo(5 + priority),
                MaplyBaseController.ThreadMode.ThreadCurrent
            )
            it.add(componentObject)
        }

        markerTextures[alternateId]?.add(marker.tex)
    }

    private fun showPointOnRoute(mapObjectInfo: MapObjectInfo, index: Int, alternateId: String) {
        // show point on the route
        val markerBitmap = WaypointMarkerCreator.getIcon(mapObjectInfo.iconType)
        // The icon is added twice with the same texture: as a marker here and as a size reference
        // for the label offset below.
        val markerTexture = globeController.addTexture(
            markerBitmap,
            WGLayer.texSettings,
            MaplyBaseController.ThreadMode.ThreadCurrent
        )
        val marker =
            WaypointMarkerCreator.create(
                false,
                mapObjectInfo,
                mapObjectInfo,
                markerTexture,
                markerBitmap.width.toDouble(),
                markerBitmap.height.toDouble(),
                Float.MAX_VALUE
            )

        markersComponent[alternateId]?.let {
            val markerComponent = globeController.addScreenMarker(
                marker,
                WGRouteAirportMarkerInfo(index),
                MaplyBaseController.ThreadMode.ThreadCurrent
            )
            it.add(markerComponent)
        }

        markerTextures[alternateId]?.add(markerTexture)

        // show name of point above its icon
        val labelBitmap = BitmapLabel.createRouteLabel(mapObjectInfo.name, false)
        val labelTexture = globeController.addTexture(
            labelBitmap, WGLayer.texSettings,
            MaplyBaseController.ThreadMode.ThreadCurrent
        )
        val labelMarker = WaypointMarkerCreator.create(
            false,
            mapObjectInfo, mapObjectInfo,
            labelTexture, labelBitmap.width.toDouble(), labelBitmap.height.toDouble(),
            0.0,
            (-markerBitmap.height / 2 - labelBitmap.height / 2).toDouble(),
            Float.MAX_VALUE
        )

        markersComponent[alternateId]?.let {
            val labelComponent = globeController.addScreenMarker(
                labelMarker,
                WGRouteMarkerInfo(index),
                MaplyBaseController.ThreadMode.ThreadCurrent
            )
            it.add(labelComponent)
        }

        markerTextures[alternateId]?.add(labelTexture)
    }

    override fun add() {
        //todo
    }

    override fun remove() {
        //todo
    }

    override fun updateAlternates() {
        TODO("Not yet implemented")
    }

    /**
     * This only stores state and nothing is drawn until show(). A null route or alternate makes
     * show() skip that alternate.
     */
    override fun updateAlternates(
        ades: MapObjectInfo,
        alt1Route: List<MapObjectInfo>?,
        alt2Route: List<MapObjectInfo>?,
        alt1: MapObjectInfo?,
        alt2: MapObjectInfo?
    ) {
        this.ades = ades
        this.alternate1 = alt1
        this.alternate2 = alt2
        this.alternate1RouteParts = alt1Route
        this.alternate2RouteParts = alt2Route
    }

    override fun show() {
        // Local copies let the nullable mutable properties smart-cast to non-null for the calls
        // below.
        val ades = ades
        // Without a destination neither alternate is drawn.
        if (ades != null) {
            val alternate1 = alternate1
            val alternate2 = alternate2
            val alternate1RouteParts = alternate1RouteParts
            val alternate2RouteParts = alternate2RouteParts
            if (alternate1 != null && alternate1RouteParts != null) {
                showAlternate(alternate1RouteParts, ades, alternate1, alternate1Id)
            }
            if (alternate2 != null && alternate2RouteParts != null) {
                showAlternate(alternate2RouteParts, ades, alternate2, alternate2Id)
            }
        }
    }

    override fun hide() {
        // The screen markers come off before the textures they were built with are released.
        markersComponent[alternate1Id]?.let {
            globeController.removeObjects(it, MaplyBaseController.ThreadMode.ThreadCurrent)
            it.clear()
        }
        markersComponent[alternate2Id]?.let {
            globeController.removeObjects(it, MaplyBaseController.ThreadMode.ThreadCurrent)
            it.clear()
        }

        markerTextures[alternate1Id]?.let {
            globeController.removeTextures(it, MaplyBaseController.ThreadMode.ThreadCurrent)
            it.clear()
        }
        markerTextures[alternate2Id]?.let {
            globeController.removeTextures(it, MaplyBaseController.ThreadMode.ThreadCurrent)
            it.clear()
        }

        // This one call removes the lines of both alternates.
        globeController.removeObjects(vectorsComponent, MaplyBaseController.ThreadMode.ThreadCurrent)
        vectorsComponent.clear()

        // The marker lists are already empty here, so these calls only empty labelMarkers.
        clearAirwayLabels(alternate1Id)
        clearAirwayLabels(alternate2Id)

        // The destination is kept, so a later updateAlternates must supply new alternates before
        // show() draws anything again.
        alternate1 = null
        alternate2 = null
        alternate1RouteParts = null
        alternate2RouteParts = null
    }
}
