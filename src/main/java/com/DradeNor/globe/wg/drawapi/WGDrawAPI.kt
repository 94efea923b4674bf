/*
 * Implements the drawing interface on a Maply globe by forwarding each show, hide and update
 * request to a layer obtained from a WGLayersCreator built on the same controller. The creator
 * pools layers, so repeated calls for one feature reach the same layer instance, and that layer's
 * state carries over between calls. Route, track, live track and alternates are redrawn in three
 * steps: hide the layer, pass it the new data, then show it again. Gestures take a separate path:
 * initGestures installs a Maply gesture delegate that turns marker selections, long presses and
 * taps into calls on the supplied IGlobeGestures.
 */
package com.DradeNor.globe.wg.drawapi

import android.location.Location

import com.DradeNor.database.model.aircraft.Aircraft
import com.DradeNor.globe.rr.drawapi.IDrawAPI
import com.DradeNor.globe.rr.enums.GlobeObjectType
import com.DradeNor.globe.rr.info.GlobeInfoAirport
import com.DradeNor.globe.rr.info.GlobeObjectInfo
import com.DradeNor.globe.rr.objects.IGlobeGestures
import com.DradeNor.globe.rr.objects.features.markers.MapObjectInfo
import com.DradeNor.globe.wg.layers.IGlobeController
import com.mousebird.maply.GlobeController
import com.mousebird.maply.Point2d
import com.mousebird.maply.Point3d
import com.mousebird.maply.ScreenMarker
import com.mousebird.maply.SelectedObject

class WGDrawAPI(val globeController: IGlobeController) : IDrawAPI {
  /**
   * Every method below goes through this one creator, so a layer is built the first time any
   * method asks for it and is reused by every later call.
   */
  val drawAPICreator: IWGLayersCreator = WGLayersCreator(globeController)

  override fun hideAirBp() = drawAPICreator.getWGAirBpLayer().hide()

  override fun hideAirports() = drawAPICreator.getWGAirportsLayer().hide()

  override fun hideRoute() = drawAPICreator.getWGLayerRoute().hide()

  override fun hideTrack() = drawAPICreator.getWGTrackLayer().hide()

  override fun hideDirectTo() = drawAPICreator.getWGDirectToLayer().hide()

  override fun hideGeoNames() { drawAPICreator.getWGGeoNamesLayer().hide() }

  override fun hideHighlightPoint() { drawAPICreator.getWGHighlightLayer().hide() }

  override fun hideLiveTrack() { drawAPICreator.getWGLiveTrackLayer().hide() }

  override fun hideOwnship() = drawAPICreator.getWGOwnshipLayer().hide()

  override fun hideSearchResults() = drawAPICreator.getWGSearchLayer().hide()

  override fun hideWaypoints() = drawAPICreator.getWGWaypointsLayer().hide()

  override fun showAirBp(nextState: Int) = drawAPICreator.getWGAirBpLayer().showByType(nextState)

  override fun showAirports(nextState: Int) = drawAPICreator.getWGAirportsLayer().showByType(nextState)

  override fun showAirways(nextState: Int) = drawAPICreator.getWGLayerAirways().showByType(nextState)

  override fun showBaseMap() = drawAPICreator.getWGLayerBaseMap().show()

  override fun showGeoNames() = drawAPICreator.getWGGeoNamesLayer().show()

  override fun showHomeAirport(mapObjectInfo: MapObjectInfo) = drawAPICreator.getWGHomeAirportLayer().show(mapObjectInfo)

  override fun showTrack(trackPoints: List<MapObjectInfo>) {
    // Order is hide, update, show, the same pattern used by showRoute, showLiveTrack and
    // showAlternates; the track layer is looked up from the pool at each step and is the same
    // instance each time.
    hideTrack()
    drawAPICreator.getWGTrackLayer().updateTrack(trackPoints)
    drawAPICreator.getWGTrackLayer().show()
  }

  override fun showWaypoints(nextState: Int) = drawAPICreator.getWGWaypointsLayer().showByType(nextState)

  /**
   * Unlike the other show methods, this one never calls show(); it only passes the new location to
   * the ownship layer, and hideOwnship is the only call here that hides it.
   */
  override fun showOwnship(location: Location) = drawAPICreator.getWGOwnshipLayer().updateLocation(location)

  override fun setupAircraftType(aircraftType: Aircraft.CLASS) = drawAPICreator.getWGOwnshipLayer().setupAircraftType(aircraftType)

  override fun showRoute(routeParts: List<MapObjectInfo>, adep: MapObjectInfo?, ades: MapObjectInfo?) {
    val wgLayerRoute = drawAPICreator.getWGLayerRoute()
    wgLayerRoute.hide()
    wgLayerRoute.updateRoute(routeParts, adep, ades)
    wgLayerRoute.show()
  }

  override fun showSearchResults(mapObjectInfo: MapObjectInfo) = drawAPICreator.getWGSearchLayer().showSearchResult(mapObjectInfo)

  override fun refreshOwnshipIconColor() = drawAPICreator.getWGOwnshipLayer().refreshOwnshipIconColor()

  override fun showDirectTo(directToInfo: MapObjectInfo, location: Location?) =
    drawAPICreator.getWGDirectToLayer().showDirectTo(directToInfo, location)

  override fun showWeather(nextState: Int) = drawAPICreator.getWGLayerWeather().showByType(nextState)

  /**
   * The time point, the animation start and stop, the automatic refresh stop and showWeather all
   * act on the single pooled weather layer.
   */
  override fun showTimePoint(timePoint: Int) = drawAPICreator.getWGLayerWeather().showTimePoint(timePoint)

  override fun updateBaseMap() = drawAPICreator.getWGLayerBaseMap().updateBaseMap()

  override fun hideHomeAirport() = drawAPICreator.getWGHomeAirportLayer().hide()

  override fun updateRoute() = drawAPICreator.getWGLayerRoute().updateRoute()

  override fun startWeatherAnimation() = drawAPICreator.getWGLayerWeather().startWeatherAnimation()

  override fun stopWeatherAnimation() = drawAPICreator.getWGLayerWeather().stopWeatherAnimation()

  override fun highlightPoint(mapObjectInfo: MapObjectInfo) = drawAPICreator.getWGHighlightLayer().highlightPoint(mapObjectInfo)

  override fun stopAutomaticTimePointsRefresh() = drawAPICreator.getWGLayerWeather().stopAutomaticTimePointsRefresh()

  override fun showLiveTrack(trackPoints: List<MapObjectInfo>) {
    hideLiveTrack()
    drawAPICreator.getWGLiveTrackLayer().updateTrack(trackPoints)
    drawAPICreator.getWGLiveTrackLayer().show()
  }

  /**
   * MBTiles layers are pooled by layerName, so each distinct name gets its own layer, and the same
   * name given to show and hide reaches the same instance.
   */
  override fun showMBTile(layerName: String) = drawAPICreator.getWGLayerMBTile(layerName).show()

  override fun showMBTile(layerName: String, activatedAt: Long) = drawAPICreator.getWGLayerMBTile(layerName).show(activatedAt)

  override fun hideMBTile(layerName: String) = drawAPICreator.getWGLayerMBTile(layerName).hide()

  override fun updateAlternates() = drawAPICreator.getWGLayerRouteAlternates().updateAlternates()

  override fun showAlternates(
    ades: MapObjectInfo,
    alt1Route: List<MapObjectInfo>?,
    alt2Route: List<MapObjectInfo>?,
    alt1: MapObjectInfo?,
    alt2: MapObjectInfo?
  ) {

    val wgLayerRouteAlternates = drawAPICreator.getWGLayerRouteAlternates()
    wgLayerRouteAlternates.hide()
    wgLayerRouteAlternates.updateAlternates(ades, alt1Route, alt2Route, alt1, alt2)
    wgLayerRouteAlternates.show()
  }

  override fun hideAlternates() = drawAPICreator.getWGLayerRouteAlternates().hide()

  /**
   * This goes straight to the controller and does not involve any layer.
   */
  override fun setKeepNorthUp(keepNorthUp: Boolean) {
    globeController.setKeepNorthUp(keepNorthUp)
  }

  override fun initGestures(gestures: IGlobeGestures) {
    // Only userDidSelect, userDidLongPress and userDidTap forward anything; the tap-outside and
    // globe-movement callbacks have empty bodies.
    val gestureDelegate = object : GlobeController.GestureDelegate {
      override fun userDidSelect(
        globeController: GlobeController,
        selectedObjects: Array<out SelectedObject?>?,
        tappedLocation: Point2d,
        screenLoc: Point2d
      ) {
        // A null array and null entries are both skipped; each ScreenMarker in the array produces
        // its own onSelect call, so overlapping markers can report several selections from one
        // tap.
        if (selectedObjects != null) {
          for (obj in selectedObjects) {
            val selObj = obj?.selObj

            if (selObj is ScreenMarker) {
              // Every ScreenMarker is reported as an airport, with its userObject cast to String
              // as the info text; the cast throws if userObject is null or not a String.
              val airport = GlobeInfoAirport(GlobeObjectType.AIRPORT, null, selObj.userObject as String)
              gestures.onSelect(airport)
            }
          }
        }
      }

      override fun userDidLongPress(
        globeController: GlobeController,
        selectedObjects: Array<out SelectedObject?>?,
        tappedLocation: Point2d,
        screenLoc: Point2d
      ) {
        // The selected objects and locations are ignored; only the controller's current map scale
        // is reported.
        gestures.onScale(globeController.currentMapScale())
      }

      override fun userDidTapOutside(globeController: GlobeController, tappedLocation: Point2d) {
      }

      override fun userDidTap(globeController: GlobeController, tappedLocation: Point2d, screenLoc: Point2d) {
        // The info text embeds the tapped location's toString, for example "TEST TAP at: "
        // followed by that point.
        gestures.onTap(GlobeObjectInfo(GlobeObjectType.GLOBE,null, "TEST TAP at: $tappedLocation"))
      }

      override fun globeDidMove(
        globeController: GlobeController,
        viewPortCorners: Array<out Point3d>,
        userMotion: Boolean
      ) {
      }

      override fun globeDidStartMoving(globeController: GlobeController, userMotion: Boolean) {
      }

      override fun globeDidStopMoving(
        globeController: GlobeController,
        viewPortCorners: Array<out Point3d>,
        userMotion: Boolean
      ) {
      }
    }
    // Registering the delegate on the controller is what routes Maply gesture events to the
    // IGlobeGestures callbacks defined above.
    globeController.setGesturesDelegate(gestureDelegate)
  }
}
