package com.DradeNor.map.features.route.display

import unnamed.RoutePart
import unnamed.RoutePoint2

/**
 * All fields may be null; only RoutePoint2 entries in routeParts are used for focusing.
 */
class EventFocusOnRoute(
		val routeParts: List<RoutePart>?,
		val adep: RoutePoint2?,
		val ades: RoutePoint2?
)
