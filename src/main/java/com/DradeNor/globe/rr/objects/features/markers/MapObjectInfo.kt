/*
 * Holds what the map needs to place and label one object: its type, urn, name, location, icon code
 * and subtype. It also carries optional route metadata and an on-route flag, and unlike the other
 * fields these two cannot be reassigned.
 */
package com.DradeNor.globe.rr.objects.features.markers

import android.location.Location
import unnamed.RoutePart

/**
 * Information about an object shown on the map.
 *
 * @param [urn] urn
 * @param [name] name
 * @param [location] coordinates
 * @param [iconType] one of the `ICON_TYPE_*` constants
 * @param [subtype] the [MapObjectSubType] as a [String]
 * @param [type]  the [MapObjectType]
 */
open class MapObjectInfo(
    var type: MapObjectType,
    var urn: String = "",
    var name: String = "",
    var location: Location,
    var iconType: Int,
    var subtype: String,
    val metaData: RoutePart? = null,
    val onRoute: Boolean = false
) {


    companion object {

        @Retention(AnnotationRetention.SOURCE)
        annotation class WaypointsTypes

        // Waypoints
        const val ICON_TYPE_WPT_DPN = 0x1
        /**
         * Waypoint and airport codes overlap on the values 1 to 7, so an iconType only has meaning
         * together with the object's type.
         */
        const val ICON_TYPE_WPT_VOR = 0x2
        const val ICON_TYPE_WPT_TACAN = 0x3
        const val ICON_TYPE_WPT_VORTAC = 0x4
        const val ICON_TYPE_WPT_DME = 0x5
        const val ICON_TYPE_WPT_VOR_DME = 0x6
        const val ICON_TYPE_WPT_NDB = 0x7

        // Airports
        const val ICON_TYPE_ARP_IFR_CIV = 0x1
        const val ICON_TYPE_ARP_IFR_MIL = 0x2
        const val ICON_TYPE_ARP_VFR_CIV = 0x3
        const val ICON_TYPE_ARP_VFR_MIL = 0x4
        const val ICON_TYPE_HP_IFR_CIV = 0x5
        const val ICON_TYPE_HP_IFR_MIL = 0x7
        const val ICON_TYPE_HP_VFR_CIV = 0x6
        const val ICON_TYPE_HP_VFR_MIL = 0x8

        /**
         * These codes are multiples of 0x10, above both small ranges; COORD and STAY share 0x30,
         * so the value alone does not tell them apart.
         */
        const val ICON_TYPE_WPT_USR = 0x10
        const val ICON_TYPE_WPT_VRP = 0x20
        const val ICON_TYPE_AIRBP = 0x40
        const val ICON_TYPE_WPT_COORD = 0x30
        const val ICON_TYPE_WPT_STAY = 0x30


        /**
         * Airport size letters; the integer codes below pair with them, plus a default.
         */
        const val ARP_TYPE_LARGE = "L"
        const val ARP_TYPE_MEDIUM = "M"
        const val ARP_TYPE_LARGE_INT = 0x10
        const val ARP_TYPE_MEDIUM_INT = 0x20
        const val ARP_TYPE_DEFAULT_INT = 0x30

    }


    /**
     * Leaves out metaData and onRoute.
     */
    override fun toString(): String {
        return "MapObjectInfo(type=$type, urn='$urn', name='$name', location=$location, iconType=$iconType, subtype=$subtype)"
    }


}
