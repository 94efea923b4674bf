/*
 * Gathers map objects that lie in a rectangular sector, given as left, top, right and bottom. It
 * dispatches on an integer waypoint type to the getWaypoints(), getVrpPoints() and
 * getUserWaypointsSQL() lookups on Db and adds their results to a fresh list. Each function
 * returns an empty list for any type it has no branch for. Results are appended in lookup order,
 * and duplicates are not removed.
 */
package com.DradeNor.database

import com.DradeNor.globe.rr.objects.features.markers.MapObjectInfo

object WaypointMapInfoProvider {

    /**
     * Types 4 and 2 run the same user-waypoint lookup, which receives only the four bounds, so the
     * type decides only whether that lookup runs at all.
     */
    fun getUserWaypointsInSectorByType(
        left: Double,
        top: Double,
        right: Double,
        bottom : Double,
        waypointType: Int
    ) : List<MapObjectInfo> {

        val userWaypoints = ArrayList<MapObjectInfo>()
        when(waypointType) {
            4 -> {
                val objects =
                    Db.getUserWaypointsSQL().getUserWaypointsInSectorByType(
                        left,
                        top,
                        right,
                        bottom
                    )

                userWaypoints.addAll(objects)
            }
            2 -> {
                val objects =
                    Db.getUserWaypointsSQL().getUserWaypointsInSectorByType(
                        left,
                        top,
                        right,
                        bottom
                    )
                userWaypoints.addAll(objects)
            }
        }
        return userWaypoints
    }

    /**
     * For types 4 and 1, the bounds and the type itself are passed on to
     * getWaypointsInSectorByType_VOR_DME_TACAN; any other type skips the lookup.
     */
    fun getWaypointsInSector3Letter(
        left: Double,
        top: Double,
        right: Double,
        bottom : Double,
        waypointType: Int
    ) : List<MapObjectInfo> {

        val waypoints = ArrayList<MapObjectInfo>()
        when(waypointType) {
            4 -> {

                val objects =
                        Db.getWaypoints().getWaypointsInSectorByType_VOR_DME_TACAN(left,
                        top,
                        right,
                        bottom, waypointType)

                waypoints.addAll(objects)
            }
            1 -> {
                val objects = Db.getWaypoints().getWaypointsInSectorByType_VOR_DME_TACAN(left,
                        top,
                        right,
                        bottom, waypointType)
                waypoints.addAll(objects)
            }
        }
        return waypoints
    }

    /**
     * Type 4 merges three lookups in a fixed order: type-filtered waypoints, then VRP points, then
     * user waypoints; types 1, 3 and 2 each run just one of these. limit, 5 when omitted, goes to
     * the waypoint and VRP lookups but not to the user-waypoint lookup.
     */
    fun getWaypointsInSectorByType(
        left: Double,
        top: Double,
        right: Double,
        bottom : Double,
        waypointType: Int,
        limit: Int = 5
    ) : List<MapObjectInfo> {

        val waypoints = ArrayList<MapObjectInfo>()
        when(waypointType) {
            // The appends keep this order, so a caller reading the list from the front sees the
            // type-filtered waypoints before any VRP or user points.
            4 -> {

                val objects =
                        Db.getWaypoints().getWaypointsInSectorByType(left,
                        top,
                        right,
                        bottom, waypointType, limit)

                waypoints.addAll(objects)

                val vrpWaypoints =
                        Db.getVrpPoints().getVRPWaypointsInSectorByType(left,
                        top,
                        right,
                        bottom,
                                                                        limit)
                waypoints.addAll(vrpWaypoints)

                val usewayPointsWaypoints =
                        Db.getUserWaypointsSQL().getUserWaypointsInSectorByType(
                        left,
                        top,
                        right,
                        bottom
                )
                waypoints.addAll(usewayPointsWaypoints)

            }
            1 -> {
                val objects = Db.getWaypoints().getWaypointsInSectorByType(left,
                        top,
                        right,
                        bottom, waypointType, limit)
                waypoints.addAll(objects)
            }
            3 -> {
                val vrpWaypoints = Db.getVrpPoints().getVRPWaypointsInSectorByType(left,
                        top,
                        right,
                        bottom,
                                                                                   limit)
                waypoints.addAll(vrpWaypoints)
            }
            2 -> {
                val usewayPointsWaypoints = Db.getUserWaypointsSQL().getUserWaypointsInSectorByType(
                        left,
                        top,
                        right,
                        bottom
                )
                waypoints.addAll(usewayPointsWaypoints)
            }
        }
        return waypoints
    }

}
