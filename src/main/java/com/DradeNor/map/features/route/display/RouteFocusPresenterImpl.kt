/*
 * Keeps the most recent departure, destination and route point locations taken from
 * EventFocusOnRoute, and asks the view to focus on the whole route, the departure or the
 * destination. onStart registers with the default EventBus and onStop unregisters it, so events
 * are only received between those two calls. Each route event replaces the stored state and
 * immediately centres on the route. An EventFocusOnLocation is passed straight to the view without
 * changing any state.
 */
package com.DradeNor.map.features.route.display

import lorrevio.App
import android.content.res.Configuration
import android.location.Location
import com.DradeNor.middleLocation
import com.DradeNor.globe.wg.drawapi.WGModel
import com.mousebird.maply.Point2d
import org.greenrobot.eventbus.EventBus
import com.dradenor.routeparser.model.IRoutePoint
import org.greenrobot.eventbus.Subscribe
class RouteFocusPresenterImpl(val view: RouteFocusView): RouteFocusPresenter {
	private var adep: Location? = null
	private var ades: Location? = null
	private var routeParts: MutableList<Location> = mutableListOf()
	private var focusOn = WGModel.NextWGObject.FOCUS_ROUTE_NON

	override fun onStart() {
		// EventBus throws if an object is registered twice, so a repeated onStart has to skip the
		// register call.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this)
		}
	}

	override fun onStop() {
		EventBus.getDefault().unregister(this)
	}

	/**
	 * Returns the straight-line distance in metres divided by 6378137, capped by orientation. For
	 * example, points 10,000 km apart give about 1.57, which becomes 1.1 in portrait and stays
	 * 1.57 in landscape.
	 */
	private fun getAltitude(location1: Location, location2: Location): Double {
		// distance divided by the Earth's equatorial radius in metres
		var altitude = location1.distanceTo(location2).toDouble() / 6378137.0
		if (altitude > 1.1 && App.getAppContext().resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
			altitude = 1.1
		}
		if (altitude > 4.4 && App.getAppContext().resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			altitude = 4.4
		}
		return altitude
	}

	private fun getPoint2d(loc: Location): Point2d {
		return Point2d(Point2d.FromDegrees(loc.longitude, loc.latitude))
	}

	override fun actionFocusOnRoute(focus: Int) {
		focusOn = focus
		when (focus) {
			WGModel.NextWGObject.FOCUS_ROUTE_ON_CENTER -> {
				val locationList = mutableListOf<Location>()
				adep?.let { locationList.add(it) }
				locationList.addAll(routeParts)
				ades?.let { locationList.add(it) }

				// With no stored locations nothing is focused, and with exactly one the view
				// focuses on it without an altitude.
				if (locationList.count() == 1) {
					val location = locationList.first()
					view.onFocus(getPoint2d(location))
				} else if (locationList.count() >= 2) {
					// The list holds at least two entries here, so every min and max lookup finds
					// a value. The corners are built from separate extremes, so they need not be
					// real route points.
					val maxLat = locationList.maxByOrNull { it.latitude }!!.latitude
					val minLat = locationList.minByOrNull { it.latitude }!!.latitude
					val maxLong = locationList.maxByOrNull { it.longitude + 360 }!!.longitude
					val minLong = locationList.minByOrNull { it.longitude + 360 }!!.longitude
					val locMin = Location("").apply{
						latitude = minLat
						longitude = minLong
					}
					val locMax = Location("").apply{
						latitude = maxLat
						longitude = maxLong
					}
					val middle = middleLocation(locMin, locMax)
					val altitude = getAltitude(locMin, locMax)
					// The camera goes to the middle of the bounding box, with an altitude taken
					// from the length of its diagonal.
					view.onFocus(Point2d.FromDegrees(middle.longitude, middle.latitude), altitude)
				}
			}

			WGModel.NextWGObject.FOCUS_ROUTE_ON_ADEP -> {
				// If the endpoint is not set, this call does nothing.
				if (adep != null) {
					view.onFocus(getPoint2d(adep!!))
				}
			}
			WGModel.NextWGObject.FOCUS_ROUTE_ON_ADES -> {
				if (ades != null) {
					view.onFocus(getPoint2d(ades!!))
				}
			}
		}

	}

	@Subscribe
	fun onEvent(event: EventFocusOnLocation) {
		view.onFocus(event.location)
	}

	@Subscribe
	fun onEvent(event: EventFocusOnRoute) {
		// Each event replaces all earlier state. A null routeParts leaves the point list empty,
		// and any parts that are not IRoutePoint are dropped.
		adep = event.adep?.location
		ades = event.ades?.location
		routeParts.clear()
		event.routeParts?.let { parts ->
			routeParts.addAll(parts.filterIsInstance<IRoutePoint>().map { it.location })
		}
		actionFocusOnRoute(WGModel.NextWGObject.FOCUS_ROUTE_ON_CENTER)
	}
}
