/*
 * Drawing interface that globe features call to put layers on the map or take them off. Most
 * layers come as a show/hide pair. The update methods redraw from data that was already handed
 * over. Some show methods take an Int state picked by the caller, such as the weather state that
 * GlobeWeather keeps.
 */
package com.DradeNor.globe.rr.drawapi

import android.location.Location
import com.DradeNor.database.model.aircraft.Aircraft
import com.DradeNor.globe.rr.objects.IGlobeGestures
import com.DradeNor.globe.rr.objects.features.markers.MapObjectInfo

interface IDrawAPI {

    fun initGestures(mGesturesCallback: IGlobeGestures)

    fun setupAircraftType(aircraftClass: Aircraft.CLASS)

    fun showOwnship(location: Location)

    fun hideOwnship()

    fun refreshOwnshipIconColor()

    fun showMBTile(layer: String)

    /**
     * Overload that adds a Long date for the tile layer.
     */
    fun showMBTile(layer: String, date: Long)

    fun hideMBTile(layer: String)

    fun showBaseMap()

    fun updateBaseMap()
    
    fun showHomeAirport(mapObjectInfo: MapObjectInfo)

    fun hideHomeAirport()

    fun showSearchResults(mapObjectInfo: MapObjectInfo)

    fun hideSearchResults()

    fun highlightPoint(mapObjectInfo: MapObjectInfo)

    fun hideHighlightPoint()

    fun showWaypoints(state: Int)

    fun hideWaypoints()

    fun showRoute(points: List<MapObjectInfo>, adep: MapObjectInfo?, ades: MapObjectInfo?)

    fun updateRoute()

    fun hideRoute()

    fun showAlternates(ades: MapObjectInfo, alt1Route: List<MapObjectInfo>?, alt2Route: List<MapObjectInfo>?, alt1: MapObjectInfo?, alt2: MapObjectInfo?)

    fun updateAlternates()

    fun hideAlternates()

    fun showDirectTo(directToMapObjectInfo: MapObjectInfo, location: Location?)

    fun hideDirectTo()

    fun showAirBp(airBpInfo: Int)

    fun hideAirBp()

    fun showTrack(points: List<MapObjectInfo>)

    fun hideTrack()

    fun showLiveTrack(points: List<MapObjectInfo>)

    fun hideLiveTrack()

    fun showAirports(airportsState: Int)

    fun hideAirports()

    fun showAirways(airwaysState: Int)

    fun showGeoNames()

    fun hideGeoNames()

    /**
     * GlobeWeather passes its current weatherState here after setting or cycling it.
     */
    fun showWeather(weatherState: Int)

    fun setKeepNorthUp(northUp: Boolean)

    /**
     * GlobeWeather records hrs as its weatherTimePoint before calling this.
     */
    fun showTimePoint(hrs: Int)

    fun stopAutomaticTimePointsRefresh()

    fun startWeatherAnimation()

    /**
     * GlobeWeather stores the returned Int as its weatherTimePoint, the same field that
     * showTimePoint's hrs sets.
     */
    fun stopWeatherAnimation(): Int
}
