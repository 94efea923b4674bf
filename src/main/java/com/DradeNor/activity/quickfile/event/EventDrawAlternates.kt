/*
 * Carries the destination point plus optional points and route-part lists for two alternates;
 * every field except ades may be null.
 */
package com.DradeNor.activity.quickfile.event

import unnamed.RoutePart
import com.dradenor.routeparser.model.IRoutePoint

class EventDrawAlternates(
    val ades: IRoutePoint,
    val alt1RouteParts: List<RoutePart?>?,
    val alt2RouteParts: List<RoutePart?>?,
    val alt1: IRoutePoint?,
    val alt2: IRoutePoint?
) {
}
