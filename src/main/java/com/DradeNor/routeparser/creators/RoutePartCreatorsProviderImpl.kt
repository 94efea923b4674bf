/*
 * Lists the eleven segment creators handed to the route parser, one instance of each. Every call
 * builds a new list with new creator instances, so no creator object is shared between calls.
 */
package com.DradeNor.routeparser.creators

import unnamed.RoutePartCreatorsProvider
import unnamed.RouteSegmentBuilder

class RoutePartCreatorsProviderImpl: RoutePartCreatorsProvider {

    override fun provideRoutePartCreators(): List<RouteSegmentBuilder>
            = listOf(
                AirportRoutePartCreator(), WaypointRoutePartCreator(), WaypointBDRoutePartCreator(),
                AirportBDRoutePartCreator(), UserWaypointRoutePartCreator(), CoordinateRoutePartCreator(),
                VrpWaypointRoutePartCreator(), AirwayRoutePartCreator(), AirwayNatRoutePartCreator(), StayRoutePartCreator(),
                SidStarRoutePartCreator()
            )
}
