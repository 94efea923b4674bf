package com.DradeNor.globe.rr.objects.features.markers

/**
 * Represents the possible map object types.
 *
 * @see MapObjectInfo.type
 */
enum class MapObjectType {
    /**
     * Reordering entries changes their ordinal values.
     */
    AIRPORT, WAYPOINT, OWNSHIP, VRP_WAYPOINT, USER_WAYPOINT, STAY, COORDINATES, CITY, COUNTRY,
    AIRWAY, AIRWAY_NAT, AIRBP, TRACK_POINT, SID_STAR, UNKNOWN

}
