/*
 * Builds labels for departure and destination points. A point of type 500 backed by an Airport is
 * labelled from that airport's data. Any other point is named from the nearest airport to its
 * location, or gets the ZZZZ placeholder when there is none.
 */
package com.DradeNor.activity.quickfile

import com.DradeNor.database.model.Airport
import com.DradeNor.database.model.AirportRoutePart
import com.dradenor.routeparser.model.IRoutePoint
import unnamed.RoutePart
import utils.Utils

object QuickFileUtils {
    const val MIN_RADIUS = "0.1"
    const val ZZZZ = "ZZZZ"

    /**
     * Gives the airport's ICAO code only for a type 500 point backed by an Airport; a blank ICAO
     * or any other point yields ZZZZ.
     */
    @JvmStatic
    fun getAdepAdesMapLabel(routePart: RoutePart): String =
            if (routePart.type == 500 && routePart.original is Airport) {
                (routePart.original as Airport).icao.let { if (it.isNotEmpty()) it else ZZZZ }
            } else ZZZZ

    /**
     * For an airport point, joins ICAO, IATA and name, then trims any leading or trailing
     * characters at or below space, such as the space left when ICAO is empty.
     */
    @JvmStatic
    fun getAdepAdesTextName(routePart: IRoutePoint): String =
            if (routePart.type == 500 && routePart.original is Airport) {
                (routePart.original as Airport).let {
                    "${it.icao} ${it.iata} ${it.name}".trim { char -> char <= ' ' }
                }
            } else {
                val nearestAirportByLocation: AirportRoutePart? = Utils.getNearestAirportByLocation(routePart.location)
                if (nearestAirportByLocation != null) {
                    // MIN_RADIUS is passed to Utils.getNameForAirport together with the point's
                    // own location.
                    Utils.getNameForAirport(nearestAirportByLocation, routePart.location, MIN_RADIUS).desc
                } else ZZZZ
            }
}
