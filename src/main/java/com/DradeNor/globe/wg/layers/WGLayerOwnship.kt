package com.DradeNor.globe.wg.layers

import android.location.Location

import com.DradeNor.database.model.aircraft.Aircraft
import com.DradeNor.globe.wg.layers.ownship.AircraftIconMarker
import com.DradeNor.globe.wg.layers.ownship.BearingLineMarker
import com.DradeNor.globe.wg.layers.ownship.CircleIconMarker
import com.mousebird.maply.ActiveObject
import com.mousebird.maply.ComponentObject
import com.mousebird.maply.MaplyBaseController

class WGLayerOwnship(private val globeController: IGlobeController) : WGLayer(), IWGLayerOwnship, ActiveObject {
    private val aircraftIcon: AircraftIconMarker = AircraftIconMarker()
    private val circleAnimation: CircleIconMarker = CircleIconMarker()
    private val bearingLine: BearingLineMarker = BearingLineMarker()

    private var aircraftMarkerObject: ComponentObject? = null
    private var circleMarkerObject: ComponentObject? = null

    private var lastLocation: Location? = null

    private var bearingObjects = ArrayList<ComponentObject>()

    init {
        refreshOwnshipIconColor()
        globeController.addActiveObject(this)
    }

    /**
     * This order decides what is added last: the circle first, then the bearing line, then the
     * aircraft icon.
     */
    override fun activeUpdate() {
        val loc = lastLocation ?: return

        drawCircle(loc)
        drawBearingLine(loc)
        drawAircraft(loc)
    }

    private fun drawAircraft(loc: Location) {


        hideAircraft() // Remove self marker before add new one

        val newAircraftMarker = aircraftIcon.getAircraftMarker(loc)
        aircraftMarkerObject = globeController.addScreenMarker(newAircraftMarker.marker, newAircraftMarker.info, MaplyBaseController.ThreadMode.ThreadCurrent)
    }

    private fun drawBearingLine(location: Location) {

        hideBearingLine()
        // At zero speed the old line is still removed, so a stationary aircraft shows no bearing
        // line; a null result from getMarker does the same.
        if (location.speed > 0) {
            val vectorsAndMarkers = bearingLine.getMarker(location) ?: return
            for (v in vectorsAndMarkers.first) {
                bearingObjects.add(globeController.addWideVector(v.vector, v.info, MaplyBaseController.ThreadMode.ThreadCurrent))
            }
            for (m in vectorsAndMarkers.second) {
                bearingObjects.add(globeController.addScreenMarker(m.marker, m.info, MaplyBaseController.ThreadMode.ThreadCurrent))
            }
        }
    }

    private fun drawCircle(loc: Location) {

        // When getMarker returns null, the previous circle stays on the globe unchanged.
        val newMarker = circleAnimation.getMarker(loc, globeController.currentHeight)
        if (newMarker != null) {

            hideCircle()
            circleMarkerObject = globeController.addWideVector(newMarker.vector, newMarker.info, MaplyBaseController.ThreadMode.ThreadCurrent)
        }
    }

    private fun hideAircraft() {
        if (aircraftMarkerObject != null) {
            globeController.removeObject(aircraftMarkerObject!!, MaplyBaseController.ThreadMode.ThreadCurrent)
            aircraftMarkerObject = null
        }
    }

    private fun hideBearingLine() {
        if (bearingObjects.isNotEmpty()) {
            globeController.removeObjects(bearingObjects, MaplyBaseController.ThreadMode.ThreadCurrent)
            bearingObjects.clear()
        }

    }

    /**
     * True from the first location onward, so after the first fix activeUpdate redraws every time
     * the controller asks.
     */
    override fun hasChanges(): Boolean {
        return lastLocation != null
    }

    override fun refreshOwnshipIconColor() {
        aircraftIcon.refreshOwnshipIconColor()
    }

    /**
     * Re-applying the last location refreshes the heading; the icon of the new type appears at the
     * next activeUpdate.
     */
    override fun setupAircraftType(aircraftType: Aircraft.CLASS) {
        aircraftIcon.setupAircraftType(aircraftType)

        if (lastLocation != null) {
            updateLocation(lastLocation!!)
        }
    }

    private fun hideCircle() {
        if (circleMarkerObject != null) {
            globeController.removeObject(circleMarkerObject!!, MaplyBaseController.ThreadMode.ThreadCurrent)
            circleMarkerObject = null
        }
    }

    override fun add() {

    }

    override fun hide() {
    }

    override fun remove() {

    }

    override fun show() {


    }

    override fun updateLocation(location: Location) {
        lastLocation = location
        // The bearing is in degrees and the controller takes radians, so 90 becomes about 1.571.
        globeController.setHeading(Math.toRadians(location.bearing.toDouble()))
    }
}
