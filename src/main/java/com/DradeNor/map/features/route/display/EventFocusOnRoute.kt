package com.DradeNor.map.features.route.display

import unnamed.RoutePart
import com.dradenor.routeparser.model.IRoutePoint

/**
 * All fields may be null; only IRoutePoint entries in routeParts are used for focusing.
 */
class EventFocusOnRoute(
		val routeParts: List<RoutePart>?,
		val adep: IRoutePoint?,
		val ades: IRoutePoint?
)
