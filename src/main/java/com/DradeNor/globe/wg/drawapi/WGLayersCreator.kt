/*
 * Creates globe layers on demand and caches them in a WGLayersPool, so each getter returns the
 * same layer instance every time it is called. Fixed layers are built by getLayerByType from a
 * GlobeLayer value and pooled under that value's name. MBTiles layers are built by
 * getMBTilesLayerByName and pooled under the caller's layer name, in the same pool. Each public
 * getter obtains its layer through one of the two getWGLayer overloads and casts it to the
 * interface its callers need. Every layer receives the IGlobeController passed to this
 * constructor.
 */
package com.DradeNor.globe.wg.drawapi

import com.DradeNor.globe.rr.enums.GlobeLayer
import com.DradeNor.globe.wg.layers.IGlobeController
import com.DradeNor.globe.wg.layers.IWGLayer
import com.DradeNor.globe.wg.layers.IWGLayerAirBP
import com.DradeNor.globe.wg.layers.IWGLayerAirports
import com.DradeNor.globe.wg.layers.IWGLayerAirways
import com.DradeNor.globe.wg.layers.IWGLayerBaseMap
import com.DradeNor.globe.wg.layers.IWGLayerDirectTo
import com.DradeNor.globe.wg.layers.IWGLayerGeoNames
import com.DradeNor.globe.wg.layers.IWGLayerHighlight
import com.DradeNor.globe.wg.layers.IWGLayerHomeAirport
import com.DradeNor.globe.wg.layers.IWGLayerLiveTrack
import com.DradeNor.globe.wg.layers.IWGLayerMBTile
import com.DradeNor.globe.wg.layers.IWGLayerOwnship
import com.DradeNor.globe.wg.layers.IWGLayerRoute
import com.DradeNor.globe.wg.layers.IWGLayerRouteAlternates
import com.DradeNor.globe.wg.layers.IWGLayerSearch
import com.DradeNor.globe.wg.layers.IWGLayerTrack
import com.DradeNor.globe.wg.layers.IWGLayerWaypoints
import com.DradeNor.globe.wg.layers.WGLayerAirBp
import com.DradeNor.globe.wg.layers.WGLayerAirports
import com.DradeNor.globe.wg.layers.WGLayerAirways
import com.DradeNor.globe.wg.layers.WGLayerBaseMap
import com.DradeNor.globe.wg.layers.WGLayerDirectTo
import com.DradeNor.globe.wg.layers.WGLayerGeoNames
import com.DradeNor.globe.wg.layers.WGLayerHighlight
import com.DradeNor.globe.wg.layers.WGLayerHomeAirport
import com.DradeNor.globe.wg.layers.WGLayerLiveTrack
import com.DradeNor.globe.wg.layers.WGLayerMBTile
import com.DradeNor.globe.wg.layers.WGLayerOwnship
import com.DradeNor.globe.wg.layers.WGLayerRoute
import com.DradeNor.globe.wg.layers.WGLayerRouteAlternates
import com.DradeNor.globe.wg.layers.WGLayerSearch
import com.DradeNor.globe.wg.layers.WGLayerTrack
import com.DradeNor.globe.wg.layers.WGLayerWaypoints
import com.DradeNor.globe.wg.layers.WGLayersPool
import com.DradeNor.globe.wg.layers.weather.IWGLayerWeather
import com.DradeNor.globe.wg.layers.weather.WGLayerWX

class WGLayersCreator(val globeController: IGlobeController) : IWGLayersCreator {

  /**
   * Holds every layer this creator has built; the creator never removes entries, so a layer lives
   * as long as the creator.
   */
  val wgLayersPool: WGLayersPool = WGLayersPool()

  /**
   * Maps each supported GlobeLayer to a new layer instance, for example WEATHER to WGLayerWX; any
   * value without a branch here throws IllegalStateException, and it only runs when the pool has
   * no layer of that type yet.
   */
  private fun getLayerByType(globeLayer: GlobeLayer): IWGLayer {
    return when (globeLayer) {

      GlobeLayer.BASEMAP ->
        WGLayerBaseMap(globeController)

      GlobeLayer.AIRWAYS ->
        WGLayerAirways(globeController)

      GlobeLayer.AIRPORTS ->
        WGLayerAirports(globeController)

      GlobeLayer.WAYPOINTS ->
        WGLayerWaypoints(globeController)

      GlobeLayer.HOME_AIRPORT ->
        WGLayerHomeAirport(globeController)

      GlobeLayer.OWNSHIP ->
        WGLayerOwnship(globeController)

      GlobeLayer.ROUTE ->
        WGLayerRoute(globeController)

      GlobeLayer.TRACK ->
        WGLayerTrack(globeController)

      GlobeLayer.LIVE_TRACK ->
        WGLayerLiveTrack(globeController)

      GlobeLayer.GEO_NAMES ->
        WGLayerGeoNames(globeController)

      GlobeLayer.SEARCH ->
        WGLayerSearch(globeController)

      GlobeLayer.DIRECT_TO ->
        WGLayerDirectTo(globeController)

      GlobeLayer.AIRBP ->
        WGLayerAirBp(globeController)

      GlobeLayer.HIGHLIGHT ->
        WGLayerHighlight(globeController)

      GlobeLayer.ROUTE_ALTERNATES ->
        WGLayerRouteAlternates(globeController)

      GlobeLayer.WEATHER ->
        WGLayerWX(globeController)

      else -> throw IllegalStateException("Wrong argument: $globeLayer")
    }
  }

  /**
   * Builds a new MBTiles layer for any name without checking it; it is only reached when the pool
   * has no entry under that name.
   */
  private fun getMBTilesLayerByName(layerName: String): IWGLayer {
    return WGLayerMBTile(globeController, layerName)
  }

  /**
   * Returns the pooled layer of the given type, creating and pooling it on first use.
   */
  private fun <T : IWGLayer> getWGLayer(globeLayer: GlobeLayer): T {
    // On a miss the new layer is stored under globeLayer.name, so later calls find it and no
    // second instance is built; the unchecked cast to T means a type mismatch only surfaces when
    // the caller's cast or use fails.
    var foundLayer = wgLayersPool.getLayer(globeLayer)
    if (foundLayer == null) {
      foundLayer = getLayerByType(globeLayer)
      wgLayersPool.putLayer(globeLayer.name, foundLayer)
    }
    return foundLayer as T
  }

  /**
   * MBTiles layer
   */
  private fun <T : IWGLayer> getWGLayer(layerName: String): T {
    // Same lookup-or-create step as above, but keyed by the free-form name; for example, two calls
    // with "x" build one WGLayerMBTile(globeController, "x") and return it both times.
    var foundLayer = wgLayersPool.getLayer(layerName)
    if (foundLayer == null) {
      foundLayer = getMBTilesLayerByName(layerName)
      wgLayersPool.putLayer(layerName, foundLayer)
    }
    return foundLayer as T
  }

  override fun getWGAirBpLayer(): IWGLayerAirBP =
    getWGLayer(GlobeLayer.AIRBP) as IWGLayerAirBP
  override fun getWGAirportsLayer(): IWGLayerAirports =
    getWGLayer(GlobeLayer.AIRPORTS) as IWGLayerAirports
  override fun getWGDirectToLayer(): IWGLayerDirectTo =
    getWGLayer(GlobeLayer.DIRECT_TO) as IWGLayerDirectTo
  override fun getWGGeoNamesLayer(): IWGLayerGeoNames =
    getWGLayer(GlobeLayer.GEO_NAMES) as IWGLayerGeoNames
  override fun getWGHomeAirportLayer(): IWGLayerHomeAirport =
    getWGLayer(GlobeLayer.HOME_AIRPORT) as IWGLayerHomeAirport
  override fun getWGLayerAirways(): IWGLayerAirways =
    getWGLayer(GlobeLayer.AIRWAYS) as IWGLayerAirways
  override fun getWGLayerBaseMap(): IWGLayerBaseMap =
    getWGLayer(GlobeLayer.BASEMAP) as IWGLayerBaseMap

  override fun getWGLayerMBTile(layerName: String): IWGLayerMBTile {
    // The returned layer is the same instance for the same layerName, which is what lets WGDrawAPI
    // hide a tile layer it showed earlier.
    return getWGLayer(layerName) as IWGLayerMBTile
  }

  override fun getWGLayerWeather(): IWGLayerWeather =
    getWGLayer(GlobeLayer.WEATHER) as IWGLayerWeather

  /**
   * Looks up the same WEATHER key as getWGLayerWeather, so both getters return one shared
   * WGLayerWX instance rather than two separate layers.
   */
  override fun getWGLayerLightning(): IWGLayerWeather =
    getWGLayer(GlobeLayer.WEATHER) as IWGLayerWeather

  override fun getWGHighlightLayer(): IWGLayerHighlight =
    getWGLayer(GlobeLayer.HIGHLIGHT) as IWGLayerHighlight
  override fun getWGLayerRoute(): IWGLayerRoute =
    getWGLayer(GlobeLayer.ROUTE) as IWGLayerRoute
  override fun getWGLayerRouteAlternates(): IWGLayerRouteAlternates =
    getWGLayer(GlobeLayer.ROUTE_ALTERNATES) as IWGLayerRouteAlternates
  override fun getWGLiveTrackLayer(): IWGLayerLiveTrack =
    getWGLayer(GlobeLayer.LIVE_TRACK) as IWGLayerLiveTrack
  override fun getWGOwnshipLayer(): IWGLayerOwnship =
    getWGLayer(GlobeLayer.OWNSHIP) as IWGLayerOwnship
  override fun getWGSearchLayer(): IWGLayerSearch =
    getWGLayer(GlobeLayer.SEARCH) as IWGLayerSearch
  /**
   * Casting to the interface throws ClassCastException if the pooled object for that key does not
   * implement it.
   */
  override fun getWGTrackLayer(): IWGLayerTrack =
    getWGLayer(GlobeLayer.TRACK) as IWGLayerTrack
  override fun getWGWaypointsLayer(): IWGLayerWaypoints =
    getWGLayer(GlobeLayer.WAYPOINTS) as IWGLayerWaypoints
}
