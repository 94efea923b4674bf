/*
 * Adds a search order string to an airport route part and derives a map icon number from its type,
 * ifr and civMil strings.
 */
package com.DradeNor.database.model

import com.DradeNor.globe.rr.objects.features.markers.MapObjectSubType.CIV
import com.DradeNor.globe.rr.objects.features.markers.MapObjectSubType.HP
import com.DradeNor.globe.rr.objects.features.markers.MapObjectSubType.IFR
import com.DradeNor.globe.rr.objects.features.markers.MapObjectSubType.MIL
import com.DradeNor.globe.rr.objects.features.markers.MapObjectSubType.VFR

class AirportSearch(
    airport: AirportRoutePart,
    val searchOrder: String,
) : AirportRoutePart(airport) {

    fun getIconType(): Int {
        // The result stays 3 when no branch matches, for example a non-HP VFR field with civMil
        // CIV. The branches don't overlap: type HP with ifr IFR and an empty civMil gives 5,
        // because an empty civMil counts as CIV.
        var type = 3

        if (this.type != HP.name && ifr == VFR.name && civMil == MIL.name) {
            type = 4
        } else if (this.type != HP.name && ifr == IFR.name && civMil == MIL.name) {
            type = 2
        } else if (this.type == HP.name && ifr == VFR.name && (civMil == CIV.name || civMil.isEmpty())) {
            type = 6
        } else if (this.type != HP.name && ifr == IFR.name && (civMil == CIV.name || civMil.isEmpty())) {
            type = 1
        } else if (this.type == HP.name && ifr == VFR.name && civMil == MIL.name) {
            type = 8
        } else if (this.type == HP.name && ifr == IFR.name && civMil == MIL.name) {
            type = 7
        } else if (this.type == HP.name && ifr == IFR.name && (civMil == CIV.name || civMil.isEmpty())) {
            type = 5
        }

        return type
    }

}
