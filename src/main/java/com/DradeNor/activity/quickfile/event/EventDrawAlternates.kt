package com.DradeNor.activity.quickfile.event

import unnamed.RoutePart
import unnamed.RoutePoint2

/**
 * Only ades is required. Either alternate and its route parts may be null.
 */
class EventDrawAlternates(
    val ades: RoutePoint2,
    val alt1RouteParts: List<RoutePart?>?,
    val alt2RouteParts: List<RoutePart?>?,
    val alt1: RoutePoint2?,
    val alt2: RoutePoint2?
) {
}
