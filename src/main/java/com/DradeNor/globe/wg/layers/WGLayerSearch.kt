/*
 * Draws one search result on the globe and moves the camera to it. showSearchResult stores the
 * MapObjectInfo, calls hide to delete whatever the previous result put on the controller, then
 * calls show, which picks a draw routine by the object's type. Airports, the waypoint kinds and
 * cities become screen markers built from textures added to the controller, and cities also get a
 * screen label. Airways and NAT airways become a black wide line through points read from Db.
 * Every texture and component handle is kept in textures and components, so hide can remove them
 * using the current thread mode.
 */
package com.DradeNor.globe.wg.layers

import android.graphics.Bitmap
import android.graphics.Color
import android.location.Location

import com.DradeNor.database.Db
import com.DradeNor.globe.rr.objects.features.markers.MapObjectInfo
import com.DradeNor.globe.rr.objects.features.markers.MapObjectType
import com.DradeNor.globe.wg.layers.view.AirportMarkerCreator
import com.DradeNor.globe.wg.layers.view.BitmapLabel
import com.DradeNor.globe.wg.layers.view.WGLabelInfo
import com.DradeNor.globe.wg.layers.view.WGLabelInfoCity
import com.DradeNor.globe.wg.layers.view.WGMarkerInfo
import com.DradeNor.globe.wg.layers.view.WaypointMarkerCreator
import com.DradeNor.globe.wg.layers.view.createScreenLabel
import com.mousebird.maply.ComponentObject
import com.mousebird.maply.LabelInfo
import com.mousebird.maply.MaplyBaseController
import com.mousebird.maply.MaplyTexture
import com.mousebird.maply.Point2d
import com.mousebird.maply.ScreenLabel
import com.mousebird.maply.ScreenMarker
import com.mousebird.maply.VectorObject
import com.mousebird.maply.WideVectorInfo

/**
 * 一般标识实现
 * Map Layer to show search result mark
 */
open class WGLayerSearch(private val globeController: IGlobeController) : WGLayer(), IWGLayerSearch {

    /**
     * Divisor used in focusOnAirway: the larger degree span of the airway divided by 60 gives the
     * camera altitude, so a 30-degree span yields 0.5.
     */
    private val altitudeCoefficient = 60 // used to calculate altitude from the extent of the airway
    /**
     * Object currently shown; show draws nothing while it is null.
     */
    var mapObjectInfo: MapObjectInfo? = null

    /**
     * Open so subclasses can change the draw priority; drawPriority takes this value once, when
     * the instance is built.
     */
    open val zOrder: Int
        get() = 106100

    // use maximum importance to ensure priority in displaying
    private val layoutImportance = Float.MAX_VALUE

    /**
     * Copied into markerInfo and labelInfo only at construction, so later assignments reach only
     * the WideVectorInfo objects built at draw time.
     */
    var drawPriority = zOrder

    private val markerInfo = WGMarkerInfo().apply {
        layoutImportance = this@WGLayerSearch.layoutImportance
        drawPriority = this@WGLayerSearch.drawPriority
    }

    private val labelInfo = WGLabelInfo().apply {
        layoutImportance = this@WGLayerSearch.layoutImportance
        drawPriority = this@WGLayerSearch.drawPriority
    }

    /**
     * Handles of everything added to the controller for the current result; hide removes them and
     * empties the list.
     */
    val components = ArrayList<ComponentObject>()
    private val textures = ArrayList<MaplyTexture>()

    /**
     * Add and remove are no-ops; the layer's content is managed through showSearchResult and hide.
     */
    override fun add() {}

    override fun remove() {}

    override fun show() {
        with(mapObjectInfo) {
            if (this != null) {
                // Types without a branch are ignored, which leaves the globe empty after the
                // preceding hide.
                when (type) {
                    MapObjectType.AIRPORT -> drawAirport(this)
                    MapObjectType.WAYPOINT,
                    MapObjectType.VRP_WAYPOINT,
                    MapObjectType.USER_WAYPOINT,
                    MapObjectType.COORDINATES -> drawWaypoint(this)
                    MapObjectType.CITY -> drawCity(this)
                    MapObjectType.AIRWAY -> drawAirway(this)
                    MapObjectType.AIRWAY_NAT -> drawAirwayNat(this)
                    else -> {
                    }
                }
            }
        }
    }

    override fun showSearchResult(mapObjectInfo: MapObjectInfo?) {
        this.mapObjectInfo = mapObjectInfo
        // hide must run first, otherwise the earlier result's markers and lines would stay on the
        // globe alongside the new ones.
        hide()
        show()
    }

    override fun hide() {
        // Both lists are cleared after removal, so a second hide in a row does nothing.
        if (components.isNotEmpty()) {
            globeController.removeObjects(components, MaplyBaseController.ThreadMode.ThreadCurrent)
            components.clear()
        }
        if (textures.isNotEmpty()) {
            globeController.removeTextures(textures, MaplyBaseController.ThreadMode.ThreadCurrent)
            textures.clear()
        }
    }

    private fun drawAirport(search: MapObjectInfo) {
        // draw airport marker
        val airportMarkerSrc = AirportMarkerCreator.getIcon(search.iconType)
        // The name is drawn into the icon bitmap, and that bitmap's width and height size the
        // marker created below.
        val poiMarkerBmp = BitmapLabel.createIconMarkerWithLabel(search.name, airportMarkerSrc)
        val poiMarkerTexID =
            globeController.addTexture(poiMarkerBmp, texSettings, MaplyBaseController.ThreadMode.ThreadCurrent)
        // Recorded as soon as it is added so hide releases the texture together with the marker.
        textures += poiMarkerTexID

        with(AirportMarkerCreator) {
            val airportMarker =
                create(true, search, search, poiMarkerTexID, poiMarkerBmp.width.toDouble(), poiMarkerBmp.height.toDouble(), layoutImportance)
            components += globeController.addScreenMarker(
                airportMarker, markerInfo, MaplyBaseController.ThreadMode.ThreadCurrent
            )
        }
        focusOnPoint(search.location)
    }

    private fun drawWaypoint(search: MapObjectInfo) {
        // draw Waypoint marker
        val markerSrc = WaypointMarkerCreator.getIcon(search.iconType)
        val poiMarkerBmp = BitmapLabel.createIconMarkerWithLabel(search.name, markerSrc)
        val poiMarkerTexID =
            globeController.addTexture(poiMarkerBmp, texSettings, MaplyBaseController.ThreadMode.ThreadCurrent)
        textures += poiMarkerTexID

        with(WaypointMarkerCreator) {
            val marker =
                create(true, search, search, poiMarkerTexID, poiMarkerBmp.width.toDouble(), poiMarkerBmp.height.toDouble(), layoutImportance)
            components += globeController.addScreenMarker(
                marker, markerInfo, MaplyBaseController.ThreadMode.ThreadCurrent
            )
        }
        focusOnPoint(search.location)
    }

    /**
     * Unlike airports and waypoints, the city icon carries no text and the marker is created
     * without an explicit size; the name goes into a separate screen label, and both handles land
     * in components.
     */
    private fun drawCity(search: MapObjectInfo) {
        // draw Waypoint marker
        // draw City name
        val poiCityLabel =
            createScreenLabel(true, search.name, search.location, search, 0.0, 0.0, layoutImportance)
        val cityLabelInfo: LabelInfo = WGLabelInfoCity()
        val markerSrc = WaypointMarkerCreator.getIcon(1)
        val poiMarkerTexID =
            globeController.addTexture(markerSrc, texSettings, MaplyBaseController.ThreadMode.ThreadCurrent)
        textures += poiMarkerTexID

        with(WaypointMarkerCreator) {
            val marker =
                create(
                    true, search, search, poiMarkerTexID, layoutImportance
                )
            components += globeController.addScreenMarker(
                marker, markerInfo, MaplyBaseController.ThreadMode.ThreadCurrent
            )
        }
        // WGLabelInfoCity is created fresh on each call, so its importance is set here to match
        // the marker.
        cityLabelInfo.layoutImportance = layoutImportance
        components += globeController.addScreenLabel(
            poiCityLabel, cityLabelInfo, MaplyBaseController.ThreadMode.ThreadCurrent
        )
        focusOnPoint(search.location)
    }

    private fun drawAirway(search: MapObjectInfo) {
        // Points are joined in stored order into one linear feature; an empty result adds an empty
        // vector and leaves the camera where it is.
        val airwayPoints = Db.getAirways().getAirwayPoints(search.name)
        val airways = VectorObject()

        val airwayPoints_P2d = airwayPoints.map {
            Point2d.FromDegrees(it.longitude, it.latitude)
        }.toTypedArray()
        airways.addLinear(airwayPoints_P2d)

        // A new info is built on each call, so it picks up the current drawPriority.
        val wideVectorInfo = WideVectorInfo().apply {
            lineWidth = 5f
            color = Color.BLACK
            drawPriority = this@WGLayerSearch.drawPriority
        }

        val waysObject =
            globeController.addWideVector(airways, wideVectorInfo, MaplyBaseController.ThreadMode.ThreadCurrent)
        components += waysObject
        focusOnAirway(airwayPoints)
    }

    private fun drawAirwayNat(search: MapObjectInfo) {
        // Same drawing as drawAirway, with points taken from the NAT airway table.
        val airwayPoints = Db.getAirwaysNAT().getAirwayNATPoints(search.name)
        val airways = VectorObject()

        val airwayPoints_P2d = airwayPoints.map {
            Point2d.FromDegrees(it.longitude, it.latitude)
        }.toTypedArray()
        airways.addLinear(airwayPoints_P2d)

        val wideVectorInfo = WideVectorInfo().apply {
            lineWidth = 5f
            color = Color.BLACK
            drawPriority = this@WGLayerSearch.drawPriority
        }

        val waysObject =
            globeController.addWideVector(airways, wideVectorInfo, MaplyBaseController.ThreadMode.ThreadCurrent)
        components += waysObject
        focusOnAirway(airwayPoints)
    }

    fun focusOnAirway(locations: List<Location>) {
        // Sorting by longitude, then by latitude descending, puts the westernmost point first and
        // the easternmost last; these two ends frame the view.
        val sorted =
            locations.sortedWith(compareBy(Location::getLongitude, { it.latitude * -1 }))
        // A single point gets the fixed close zoom of focusOnPoint; an empty list leaves the
        // camera unchanged.
        if (sorted.size == 1) {
            focusOnPoint(sorted[0])
        } else if (sorted.size >= 2) {
            val bottomRight = sorted[0]
            val topLeft = sorted[sorted.size - 1]
            // diff ends up as the larger of the longitude and latitude spans between the two ends.
            var diff =
                Math.abs(bottomRight.longitude - topLeft.longitude)
            val diffTmp = Math.abs(bottomRight.latitude - topLeft.latitude)
            if (diff > diffTmp) {
            } else {
                if (diffTmp > diff) diff = diffTmp
            }
            // Example: ends at 10°E 50°N and 40°E 55°N give spans of 30 and 5, so diff is 30 and
            // the altitude is 0.5, centred on 25°E 52.5°N.
            val altitude = diff / altitudeCoefficient
            val built = getMiddle(bottomRight, topLeft)
            globeController.animatePositionGeo(built.x, built.y, altitude, 0.3)
        }
    }

    private fun getMiddle(bottomRight: Location, topLeft: Location): Point2d {
        val latitude = (bottomRight.latitude + topLeft.latitude) / 2.0
        // When the start longitude exceeds the end, 360 is added to the end so the midpoint lies
        // across the antimeridian: 170 and -170 become 170 and 190, giving 180.
        var longitudeEnd = topLeft.longitude
        val longitudeStart = bottomRight.longitude
        longitudeEnd =
            if (longitudeStart > longitudeEnd) longitudeEnd + 360.0 else longitudeEnd
        val longitude = (longitudeEnd + longitudeStart) / 2.0
        return Point2d.FromDegrees(longitude, latitude)
    }

    private fun focusOnPoint(location: Location) {
        // FromDegrees converts to the radians that animatePositionGeo takes; altitude 0.05 and
        // duration 0.3 are the same for every single-point result.
        val geo = Point2d.FromDegrees(location.longitude, location.latitude)
        globeController.animatePositionGeo(geo.x, geo.y, 0.05, 0.3)
    }
}
