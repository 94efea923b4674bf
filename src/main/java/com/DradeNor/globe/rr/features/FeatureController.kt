/*
 * Drives the globe's map features for IFeatureController: each public method gets one feature
 * object from globeLayerCreator, passing a layer pool, drawAPI and featureInitListener, then
 * hides, updates or shows it. Chart tile layers go through chartLayerPool and every other feature
 * through globeLayerPool. Chart visibility comes from the database: refreshActiveCharts hides
 * pooled and inactive charts, then shows active ones, with showChart gating each chart on a
 * subscription lookup. Route and alternates are hidden, updated and shown in that order, while
 * tracks are updated and shown without a hide. A home route point becomes a MapObjectInfo, with
 * airports given an icon number by getAirportIconType.
 */
package com.DradeNor.globe.rr.features

import android.location.Location
import android.text.TextUtils

import com.DradeNor.database.Db
import com.DradeNor.database.SQL.ChartsSQL
import com.DradeNor.database.model.Airport
import com.DradeNor.database.model.Chart
import com.DradeNor.database.model.aircraft.Aircraft
import com.DradeNor.globe.rr.drawapi.IDrawAPI
import com.DradeNor.globe.rr.enums.GlobeLayer
import com.DradeNor.globe.rr.objects.features.FeatureInitListener
import com.DradeNor.globe.rr.objects.features.FeatureInitListenerImpl
import com.DradeNor.globe.rr.objects.features.GlobeFeatureCreator
import com.DradeNor.globe.rr.objects.features.GlobeLayerPool
import com.DradeNor.globe.rr.objects.features.IGlobeFeatureAirports
import com.DradeNor.globe.rr.objects.features.IGlobeFeatureCreator
import com.DradeNor.globe.rr.objects.features.IGlobeFeatureDirectTo
import com.DradeNor.globe.rr.objects.features.IGlobeFeatureHighlight
import com.DradeNor.globe.rr.objects.features.IGlobeFeatureHomeAirport
import com.DradeNor.globe.rr.objects.features.IGlobeFeatureOwnship
import com.DradeNor.globe.rr.objects.features.IGlobeFeatureSearchResult
import com.DradeNor.globe.rr.objects.features.IGlobeFeatureWaypoints
import com.DradeNor.globe.rr.objects.features.IGlobeFeatureWeather
import com.DradeNor.globe.rr.objects.features.IGlobeFeaturesAnimated
import com.DradeNor.globe.rr.objects.features.IGlobeFeaturesNextable
import com.DradeNor.globe.rr.objects.features.markers.MapObjectInfo
import com.DradeNor.globe.rr.objects.features.markers.MapObjectSubType
import com.DradeNor.globe.rr.objects.features.markers.MapObjectType

import java.text.ParseException
import java.util.Locale

import unnamed.CoordinatesPart
import unnamed.RoutePart
import com.dradenor.routeparser.model.IRoutePoint

/**
 * Implementation of the IFeatureController
 */
class FeatureController(drawAPI: IDrawAPI)
    : IFeatureController
{
    // Capacity is twice the number of GlobeLayer values, and every non-chart accessor in this
    // class receives this pool.
    @JvmField val globeLayerPool = GlobeLayerPool(GlobeLayer.values().size * 2)
    // Chart layers use their own pool of size 2, and refreshActiveCharts reads its layerNames to
    // hide every chart layer held there.
    @JvmField val chartLayerPool = GlobeLayerPool(2)

    @JvmField val globeLayerCreator: IGlobeFeatureCreator = GlobeFeatureCreator()
    @JvmField val featureInitListener: FeatureInitListener = FeatureInitListenerImpl()

    @JvmField val drawAPI = drawAPI

    // Looks up the tile feature for the given layer name in chartLayerPool and hides it; both
    // refreshActiveCharts and showChart use this.
    private fun hideChart(layerName: String)
    {
        globeLayerCreator.getGlobeFeatureMBTile(chartLayerPool, drawAPI,
                featureInitListener, layerName).hide()
    }

    private fun isProductDateIsValid(productId: Int): Boolean
    {

        // The product id is looked up as a string, and only a null result counts as invalid.
        val subscription = Db.getSubcriptionsSQL().getSubscriptionByProductId(productId.toString())

        return if (subscription != null)
        {
            true
        }
        else false
    }

    private fun showChart(chart: Chart)
    {
        // The heading is tested for the "OMFA_TOP" marker, and the content id is used as the tile
        // layer name.
        val keyName = chart.heading
        val layerName = chart.contentId

        // Regular charts are shown only while a subscription for their product exists
        if (layerName != OSM_GLOBAL_BASEMAP_GEOTIFF && !keyName.contains("OMFA_TOP"))
        {
            if(isProductDateIsValid(chart.productId))
            {
                val itemCreator = globeLayerCreator.getGlobeFeatureMBTile(chartLayerPool,
                        drawAPI, featureInitListener, layerName)
                // The activation time is parsed from chart.activatedAt and passed to show(date).
                var date: Long
                try
                {
                    // If DATE_FORMAT is null or parse yields null, the elvis operator sets date to
                    // 0L, so show always gets a number.
                    date = ChartsSQL.DATE_FORMAT?.parse(chart.activatedAt)?.time ?: 0L
                }
                catch (e: ParseException)
                {
                    // A malformed activatedAt string is not rethrown; the chart is still shown,
                    // with date 0L.
                    date = 0L
                }
                itemCreator.show(date)
            }
            else
            {
                // With no subscription the chart is hidden, not merely skipped, so a layer shown
                // earlier does not stay visible.
                hideChart(layerName)
            }
        }
        else if (layerName == OSM_GLOBAL_BASEMAP_GEOTIFF &&
                keyName.contains("OMFA_TOP"))
        {
            val itemCreator = globeLayerCreator.getGlobeFeatureMBTile(chartLayerPool,
                    drawAPI, featureInitListener,layerName)
            // This layer is shown with the no-argument show(), so no activation date is passed and
            // no subscription is checked.
            itemCreator.show()
        }
    }

    override fun clearHighlightPoint()
    {
        // Hides the same highlight feature that highlightPoint fills.
        globeLayerCreator.getGlobeFeatureHighlight(globeLayerPool, drawAPI,
                featureInitListener).hide()
    }

    override fun hideAirBp()
    {
        globeLayerCreator.getGlobeFeatureAirBp(globeLayerPool, drawAPI,
                featureInitListener).hide()
    }

    override fun hideAirports()
    {
        (globeLayerCreator.getGlobeFeatureAirports(globeLayerPool, drawAPI,
                featureInitListener) as IGlobeFeatureAirports).hide()
    }

    override fun hideAlternates()
    {
        globeLayerCreator.getGlobeFeatureRouteAlternates(globeLayerPool, drawAPI,
                featureInitListener).hide()

    }

    override fun hideDirectTo()
    {
        globeLayerCreator.getGlobeFeatureDirectTo(globeLayerPool, drawAPI,
                featureInitListener).hide()
    }

    override fun hideHomeAirport()
    {
        (globeLayerCreator.getGlobeFeatureHomeAirport(globeLayerPool, drawAPI,
                featureInitListener) as IGlobeFeatureHomeAirport).hide()
    }

    override fun hideLiveTrack()
    {
        globeLayerCreator.getGlobeFeatureLiveTrack(globeLayerPool, drawAPI,
                featureInitListener).hide()
    }

    override fun hideOwnship()
    {
        globeLayerCreator.getGlobeFeatureOwnship(globeLayerPool, drawAPI,
                featureInitListener).hide()
    }

    override fun hideRoute()
    {
        globeLayerCreator.getGlobeFeatureRoute(globeLayerPool, drawAPI,
                featureInitListener).hide()
    }

    override fun hideSearchResult()
    {
        globeLayerCreator.getGlobeFeatureSearch(globeLayerPool, drawAPI,
                featureInitListener).hide()
    }

    override fun hideTrack()
    {
        globeLayerCreator.getGlobeFeatureTrack(globeLayerPool, drawAPI,
                featureInitListener).hide()
    }

    override fun hideWaypoints()
    {
        (globeLayerCreator.getGlobeFeatureWaypoints(globeLayerPool, drawAPI,
                featureInitListener) as IGlobeFeatureWaypoints).hide()
    }

    // Passes the point to the highlight feature; clearHighlightPoint removes it again.
    override fun highlightPoint(point: MapObjectInfo)
    {
        (globeLayerCreator.getGlobeFeatureHighlight(globeLayerPool, drawAPI,
                featureInitListener) as IGlobeFeatureHighlight).highlightPoint(point)
    }

    override fun refreshActiveCharts()
    {
        // Step one hides every layer already in the chart pool, so a chart active before this call
        // but absent from both queries below does not stay visible.
        chartLayerPool.layerNames.forEach({ hideChart(it.toString()) })

        var charts: Iterable<Chart>? = null

        // Step two hides the layer of each inactive chart by its content id; a null list is
        // skipped by the safe call.
        charts = Db.getChartsSQL().getChartsListOrderedByActivatedAt(ChartsSQL.STATE.INACTIVE)

        charts?.forEach{
            chart -> val layerName = chart.contentId
            hideChart(layerName)
        }

        // Step three shows the active charts in activation order, after all hides, so a chart
        // hidden earlier in this method can be shown again here.
        charts = Db.getChartsSQL().getChartsListOrderedByActivatedAt(ChartsSQL.STATE.ACTIVE)

        charts?.forEach{
            chart -> showChart(chart)
        }
    }

    override fun refreshOwnshipIconColor()
    {
        (globeLayerCreator.getGlobeFeatureOwnship(globeLayerPool, drawAPI,
                featureInitListener) as IGlobeFeatureOwnship).refreshOwnshipIconColor()
    }

    // The aircraft class goes to the ownship feature, the same object that showOwnship and
    // refreshOwnshipIconColor use.
    override fun setupAircraftType(aircraftType: Aircraft.CLASS)
    {
        (globeLayerCreator.getGlobeFeatureOwnship(globeLayerPool, drawAPI,
                featureInitListener) as IGlobeFeatureOwnship).setupAircraftType(aircraftType)
    }

    // Each chart passes through the same subscription and basemap gating as in
    // refreshActiveCharts, but nothing is hidden first, so charts already visible stay visible.
    override fun showActivateChart(charts : ArrayList<Chart>){
        charts.forEach { it -> showChart(it) }
    }

    // The Int returned by the feature's showState is passed back unchanged; the airports, airways,
    // geo names, waypoints and weather state methods below follow the same pattern.
    override fun showAirBpState(state: Int): Int
    {
        val itemCreator = globeLayerCreator.getGlobeFeatureAirBp(globeLayerPool, drawAPI,
                featureInitListener) as IGlobeFeaturesNextable
        return itemCreator.showState(state)
    }

    override fun showAirportsState(state: Int): Int
    {
        val itemCreator = globeLayerCreator.getGlobeFeatureAirports(globeLayerPool, drawAPI,
                featureInitListener) as IGlobeFeaturesNextable
        return itemCreator.showState(state)
    }

    override fun showAirwaysState(state: Int): Int
    {
        val itemCreator = globeLayerCreator.getGlobeFeatureAirways(globeLayerPool, drawAPI,
                featureInitListener) as IGlobeFeaturesNextable
        return itemCreator.showState(state)
    }

    override fun showAlternates(ades: MapObjectInfo, alt1Route: List<MapObjectInfo>?,
                                alt2Route: List<MapObjectInfo>?, alt1: MapObjectInfo?,
                                alt2: MapObjectInfo?)
    {
        val itemCreator = globeLayerCreator.getGlobeFeatureRouteAlternates(globeLayerPool, drawAPI,
                featureInitListener)

        // The old alternates are hidden before the new data is applied, so stale alternate
        // geometry is not left on the globe while the new set is drawn.
        itemCreator.hide()

        // Either alternate route or alternate point may be null, and they are forwarded to the
        // feature as they are.
        itemCreator.updateAlternates(ades, alt1Route, alt2Route, alt1, alt2)

        itemCreator.show()
    }

    override fun showBaseMap()
    {
        globeLayerCreator.getGlobeFeatureBaseMap(globeLayerPool, drawAPI,
                featureInitListener).show()
    }

    // The location may be null and is forwarded to the direct-to feature unchanged.
    override fun showDirectTo(mapObjectInfo: MapObjectInfo, location: Location?)
    {
        (globeLayerCreator.getGlobeFeatureDirectTo(globeLayerPool, drawAPI,
                featureInitListener) as IGlobeFeatureDirectTo).showDirectTo(mapObjectInfo, location)
    }

    override fun showGeoNamesState(state: Int): Int
    {
        val itemCreator = globeLayerCreator.getGlobeFeatureGeoNames(globeLayerPool, drawAPI,
                featureInitListener) as IGlobeFeaturesNextable
        return itemCreator.showState(state)
    }

    override fun showHomeAirport(routePart: IRoutePoint)
    {
        (globeLayerCreator.getGlobeFeatureHomeAirport(globeLayerPool, drawAPI,
                featureInitListener) as IGlobeFeatureHomeAirport).show(convertHomeLocation(routePart))
    }

    override fun showLiveTrack(trackPoints: List<MapObjectInfo>)
    {
        val itemCreator = globeLayerCreator.getGlobeFeatureLiveTrack(globeLayerPool, drawAPI,
                featureInitListener)

        // The track is replaced and shown without a prior hide, unlike showRoute and
        // showAlternates.
        itemCreator.updateTrack(trackPoints)

        itemCreator.show()
    }

    // There is no separate show call here; updating the ownship with a location is all this method
    // does to display it.
    override fun showOwnship(location: Location)
    {
        (globeLayerCreator.getGlobeFeatureOwnship(globeLayerPool, drawAPI,
                featureInitListener) as IGlobeFeatureOwnship).updateOwnship(location)
    }

    override fun showRoute(routeParts: List<MapObjectInfo>, adep: MapObjectInfo?, ades: MapObjectInfo?)
    {
        val itemCreator = globeLayerCreator.getGlobeFeatureRoute(globeLayerPool, drawAPI,
                featureInitListener)

        // Hide, update, then show, so the previous route is removed before the new parts and
        // endpoints are drawn.
        itemCreator.hide()

        itemCreator.updateRoute(routeParts, adep, ades)

        itemCreator.show()
    }

    override fun showSearchResult(mapObjectInfo: MapObjectInfo)
    {
        (globeLayerCreator.getGlobeFeatureSearch(globeLayerPool, drawAPI,
                featureInitListener) as IGlobeFeatureSearchResult).showSearchResult(mapObjectInfo)
    }

    override fun showTrack(trackPoints: List<MapObjectInfo>)
    {
        val itemCreator = globeLayerCreator.getGlobeFeatureTrack(globeLayerPool, drawAPI,
                featureInitListener)

        itemCreator.updateTrack(trackPoints)

        itemCreator.show()
    }

    override fun showWaypointsState(state: Int): Int
    {
        val itemCreator = globeLayerCreator.getGlobeFeatureWaypoints(globeLayerPool, drawAPI,
                featureInitListener) as IGlobeFeaturesNextable
        return itemCreator.showState(state)
    }

    // Advances the weather feature with showNext and returns its Int result.
    override fun showWeatherNext(): Int
    {
        val itemCreator = globeLayerCreator.getGlobeFeatureWeather(globeLayerPool, drawAPI,
                featureInitListener) as IGlobeFeaturesNextable
        return itemCreator.showNext()
    }

    override fun showWeatherState(state: Int): Int
    {
        val itemCreator = globeLayerCreator.getGlobeFeatureWeather(globeLayerPool, drawAPI,
                featureInitListener) as IGlobeFeaturesNextable
        return itemCreator.showState(state)
    }

    override fun showWeatherTimePoint(timePoint: Int)
    {
        val itemCreator = globeLayerCreator.getGlobeFeatureWeather(globeLayerPool, drawAPI,
                featureInitListener) as IGlobeFeatureWeather
        // showTimePoint is returned from a Unit method, so the caller gets no value.
        return itemCreator.showTimePoint(timePoint)
    }

    override fun startWeatherAnimation()
    {
        // The weather feature is cast to IGlobeFeaturesAnimated for this and the two stop methods
        // below.
        val itemCreator = globeLayerCreator.getGlobeFeatureWeather(globeLayerPool, drawAPI,
                featureInitListener) as IGlobeFeaturesAnimated
        itemCreator.startWeatherAnimation()
    }

    override fun stopAutomaticTimePointsRefresh()
    {
        val itemCreator = globeLayerCreator.getGlobeFeatureWeather(globeLayerPool, drawAPI,
                featureInitListener) as IGlobeFeaturesAnimated
        itemCreator.stopAutomaticTimePointsRefresh()
    }

    override fun stopWeatherAnimation()
    {
        val itemCreator = globeLayerCreator.getGlobeFeatureWeather(globeLayerPool, drawAPI,
                featureInitListener) as IGlobeFeaturesAnimated
        itemCreator.stopWeatherAnimation()
    }

    override fun updateAlternates()
    {
        // This no-argument update takes no new data from the caller.
        globeLayerCreator.getGlobeFeatureRouteAlternates(globeLayerPool, drawAPI,
                featureInitListener).updateAlternates()
    }

    override fun updateBaseMap()
    {
        // This no-argument update takes no new data from the caller.
        globeLayerCreator.getGlobeFeatureBaseMap(globeLayerPool, drawAPI,
                        featureInitListener).updateBaseMap()
    }

    override fun updateRoute()
    {
        // This no-argument overload differs from showRoute: it takes no new route parts and does
        // not hide or show the feature.
        globeLayerCreator.getGlobeFeatureRoute(globeLayerPool, drawAPI,
                featureInitListener).updateRoute()
    }

    // Route part type 500 is an airport, 504 a coordinate point
    private fun convertHomeLocation(routePart: RoutePart): MapObjectInfo? {
        // A null return falls out of the else branch for every other type.
        when (routePart.type) {
            500 -> {
                // The cast assumes an airport route part carries an Airport as its original; any
                // other object throws ClassCastException.
                val airport = routePart.original as Airport
                val urn = airport.urn
                // An empty or null ICAO code is replaced by "ZZZZ", so keyId is never empty.
                val keyId = if (TextUtils.isEmpty(airport.icao)) "ZZZZ" else airport.icao
                val location = airport.getLocation()
                val icon = getAirportIconType(airport)
                return MapObjectInfo(MapObjectType.AIRPORT, urn, keyId, location, icon, airport.type)
            }
            504 -> {
                return (routePart as CoordinatesPart).let {
                    // A coordinate point uses its route string as the identifier, "ZZZZ" as the
                    // key, icon number 3 and an empty subtype.
                    MapObjectInfo(MapObjectType.COORDINATES, it.toRouteString(), "ZZZZ", it.location, 3, "")
                }
            }
            else -> return null
        }
    }

    // Icon type chosen by heliport/airport, IFR/VFR and civil/military designation
    private fun getAirportIconType(airport: Airport): Int {
        // Number 3 is both the fallback for unmatched combinations and the result of the last
        // branch, so an unrecognised approach type such as "" also gives 3.
        var iconType = 3

        // The three fields are uppercased with Locale.US, so "hp" matches HP.name no matter the
        // device's default locale.
        val airportType = airport.type.uppercase(Locale.US)
        val airportApproachType = airport.ifr.uppercase(Locale.US)
        val approachCivMilType = airport.civMil.uppercase(Locale.US)

        // Branches are tried in order, and the first match sets the number; an empty civMil counts
        // as CIV but never as MIL. Example: type "hp", ifr "vfr", civMil "" becomes HP, VFR and
        // "", which matches the second branch, giving 6. Type "AD", ifr "IFR", civMil "MIL" skips
        // the heliport branches, fails the fifth, and matches the sixth, giving 2.
        when {
            (MapObjectSubType.HP.name == airportType
                    && MapObjectSubType.IFR.name == airportApproachType
                    && (MapObjectSubType.CIV.name == approachCivMilType
                    || TextUtils.isEmpty(approachCivMilType))) ->
                iconType = 5

            (MapObjectSubType.HP.name == airportType
                    && MapObjectSubType.VFR.name == airportApproachType
                    && (MapObjectSubType.CIV.name == approachCivMilType
                    || TextUtils.isEmpty(approachCivMilType))) ->
                iconType = 6

            (MapObjectSubType.HP.name == airportType
                    && MapObjectSubType.IFR.name == airportApproachType
                    && MapObjectSubType.MIL.name == approachCivMilType) ->
                iconType = 7

            (MapObjectSubType.HP.name == airportType
                    && MapObjectSubType.VFR.name == airportApproachType
                    && MapObjectSubType.MIL.name == approachCivMilType) ->
                iconType = 8

            (MapObjectSubType.HP.name != airportType
                    && MapObjectSubType.IFR.name == airportApproachType
                    && (MapObjectSubType.CIV.name == approachCivMilType
                    || TextUtils.isEmpty(approachCivMilType))) ->
                iconType = 1

            (MapObjectSubType.HP.name != airportType && MapObjectSubType.IFR.name == airportApproachType
                    && MapObjectSubType.MIL.name == approachCivMilType) ->
                iconType = 2

            (MapObjectSubType.HP.name != airportType && MapObjectSubType.VFR.name == airportApproachType
                    && MapObjectSubType.MIL.name == approachCivMilType) ->
                iconType = 4

            (MapObjectSubType.HP.name != airportType && MapObjectSubType.VFR.name == airportApproachType
                    && (MapObjectSubType.CIV.name == approachCivMilType || TextUtils.isEmpty(approachCivMilType))) ->
                iconType = 3

        }

        // The result ranges over 1 to 8, and this method never returns 0.
        return iconType
    }

    companion object {
        /**
         * This is the content id compared in showChart; only this layer can skip the subscription
         * check.
         */
        const val OSM_GLOBAL_BASEMAP_GEOTIFF = "999920956500"
    }

}
