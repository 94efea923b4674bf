/*
 * Builds the list of route points for the insert dialog, pairing each point with its index in the
 * route, a display name and its distance from the new point. prepareList walks the route parts and
 * passes each usable point to prepareItem, which combines the private name and distance helpers.
 * Parts that yield no point are skipped, so item positions can have gaps but still equal the
 * indices in routeParts.
 */
package com.DradeNor.activity.quickfile.root.insert.dialog

import com.DradeNor.activity.quickfile.root.insert.model.RoutePointItem

import unnamed.DecimalFormatter
import unnamed.RoutePart
import com.dradenor.routeparser.model.IRoutePoint
import unnamed.StayPart

import utils.Utils

object DisplayListUtil {

  const val DEPARTURE = "DEPARTURE"
  const val ADEP_POSITION = 0

  @JvmStatic
  fun prepareList(newPoint: IRoutePoint, routeParts: List<RoutePart>): MutableList<RoutePointItem> {
    val routePointItems = mutableListOf<RoutePointItem>()
    if (routeParts.isNotEmpty()) {
      // At index 0 only a plain IRoutePoint is listed. A StayPart there is not unwrapped, unlike at
      // later indices.
      if (routeParts[0] is IRoutePoint) {
        routePointItems.add(prepareItem(newPoint, ADEP_POSITION, routeParts[ADEP_POSITION] as IRoutePoint))
      }
    }
    if (routeParts.size > 1) {
      // The index is kept as the item's position, so an item always points back to its slot in
      // routeParts even after skipped parts.
      for (position in 1 until routeParts.size) {
        if (routeParts[position] is IRoutePoint) {
          val item = prepareItem(
            newPoint,
            position,
            routeParts[position] as IRoutePoint
          )
          routePointItems.add(item)
        } else if (routeParts[position] is StayPart) {
          // A StayPart with no route point adds nothing for this index.
          val routePoint = (routeParts[position] as StayPart).getRoutePoint()
          if (routePoint != null) {
            val item =
              prepareItem(newPoint, position, routePoint)
            routePointItems.add(item)
          }
        }
      }
    }
    return routePointItems
  }

  @JvmStatic
  fun prepareItem(newPoint: IRoutePoint, position: Int, part: IRoutePoint): RoutePointItem {
    return RoutePointItem(
      part,
      position,
      getDisplayName(position, part),
      getDistance(newPoint, part)
    )
  }

  private fun getDisplayName(position: Int, point: IRoutePoint): String {
    // Index 0 is labelled DEPARTURE whatever the point's own name is.
    if (position == ADEP_POSITION) {
      return DEPARTURE
    }
    // Removes double quotes and keeps only the text after the last "/"; for example, a route
    // string "X/Y" gives Y.
    var displayName = point.toRouteString().replace("\"", "").substringAfterLast("/")
    if (point.type == 504) {
      displayName = Utils.trimSecondsFromCoordinate(displayName)
    }
    return displayName
  }

  /**
   * When called from prepareItem, both arguments are IRoutePoint, so the check passes there and
   * the empty string only arises for other callers.
   */
  private fun getDistance(pointA: RoutePart, pointB: RoutePart): String {
    var distance = ""
    if (pointA is IRoutePoint && pointB is IRoutePoint) {
      // metres to nautical miles
      distance = "${
        DecimalFormatter.format(pointA.location.distanceTo(pointB.location).toDouble() / 1852f)
      } NM"
    }
    return distance
  }
}
