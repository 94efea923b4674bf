/*
 * Controller contract that extends the route calls with controls for the other globe layers:
 * ownship, base map, home airport, weather, airports, airways, waypoints, track and charts. The
 * Int-returning show...State methods mirror IGlobeFeaturesNextable.showState and hand back the
 * resulting state. showWeatherNext mirrors showNext. This lets a caller keep its own record of the
 * current layer state.
 */
package com.DradeNor.globe.rr.features

import android.location.Location
import com.DradeNor.database.model.Chart
import com.DradeNor.database.model.aircraft.Aircraft
import com.DradeNor.globe.rr.objects.features.markers.MapObjectInfo
import com.dradenor.routeparser.model.IRoutePoint

interface IFeatureController : FeatureRoute {

    fun clearHighlightPoint()

    fun hideAirports()

    fun hideWaypoints()

    fun hideAirBp()

    fun hideTrack()

    fun showTrack(points: List<MapObjectInfo>)

    fun hideLiveTrack()

    /**
     * Same shape as IGlobeFeaturesNextable.showNext, which GlobeWeather implements by cycling its
     * weather state and wrapping back to off after the last one.
     */
    fun showWeatherNext(): Int

    fun showWeatherState(state: Int): Int

    fun showWeatherTimePoint(points: Int)

    fun stopWeatherAnimation()

    fun startWeatherAnimation()

    fun showSearchResult(result: MapObjectInfo)

    fun hideSearchResult()

    fun showLiveTrack(points: List<MapObjectInfo>)

    fun showAirBpState(state: Int): Int

    fun showAirportsState(state: Int): Int

    fun showAirwaysState(state: Int): Int

    fun showGeoNamesState(state: Int): Int

    fun showWaypointsState(state: Int): Int


    /**
     * Location may be null.
     */
    fun showDirectTo(mapObjectInfo: MapObjectInfo, location: Location?)

    fun hideDirectTo()

    fun setupAircraftType(aircraftType: Aircraft.CLASS)

    fun showOwnship(location: Location)

    fun hideOwnship()

    fun refreshOwnshipIconColor()

    fun showBaseMap()

    fun updateBaseMap()

    /**
     * Takes a IRoutePoint, whereas IDrawAPI.showHomeAirport takes a MapObjectInfo.
     */
    fun showHomeAirport(adep: IRoutePoint)

    fun hideHomeAirport()

    fun highlightPoint(point: MapObjectInfo)

    fun updateRoute()

    fun updateAlternates()

    /**
     * Takes a mutable ArrayList of Chart.
     */
    fun showActivateChart(charts: ArrayList<Chart>)

    fun refreshActiveCharts()

    fun stopAutomaticTimePointsRefresh()
}
