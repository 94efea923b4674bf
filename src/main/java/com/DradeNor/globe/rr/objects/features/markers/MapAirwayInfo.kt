/*
 * Extends the map object record with an airway identifier and direction, passing every other
 * argument unchanged to MapObjectInfo.
 */
package com.DradeNor.globe.rr.objects.features.markers

import android.location.Location
import unnamed.RoutePart

class MapAirwayInfo(
    var airwayIdent: String = "",
    var direction: String = "",
    type: MapObjectType,
    urn: String = "",
    name: String = "",
    location: Location,
    iconType: Int,
    subtype: String,
    metaData: RoutePart? = null,
    onRoute: Boolean = false,
) : MapObjectInfo(
    type = type,
    urn = urn,
    name = name,
    location = location,
    iconType = iconType,
    subtype = subtype,
    metaData = metaData,
    onRoute = onRoute,
) {

    /**
     * Prints only the two airway fields, not the inherited type, urn or location.
     */
    override fun toString(): String {
        return "MapAirwayInfo(airwayIdent=$airwayIdent, direction='$direction')"
    }


}
