/*
 * Maps an Airport to an integer icon code from three of its strings, type, ifr and civMil, each
 * compared without regard to case against MapObjectSubType enum names. Codes 5 to 8 go to airports
 * whose type is HP, and codes 1 to 4 go to all others. Within each group the code is split by IFR
 * or VFR and by a military or civil value. It keeps no state and is called statically through the
 * companion object.
 */
package com.DradeNor.map.features.route

import android.text.TextUtils
import com.DradeNor.database.model.Airport
import com.DradeNor.globe.rr.objects.features.markers.MapObjectSubType

class AirportIconType {
    companion object{
        /**
         * Branches are tried in order and the first match wins, and every path returns a value
         * from 1 to 8. A null type never equals HP, so it takes the non-HP branches.
         * TextUtils.isEmpty treats a null civMil as empty, so it counts as civil alongside CIV and
         * CIVMIL. For example, type "hp", ifr "Vfr" and civMil null gives 6.
         */
        fun getAirportIconType(airport: Airport) : Int{
            val type = airport.type
            val ifr = airport.ifr
            val civMil = airport.civMil
            return if(MapObjectSubType.HP.name.equals(
                    type,
                    ignoreCase = true
                ) && MapObjectSubType.IFR.name.equals(
                    ifr,
                    ignoreCase = true
                ) && (MapObjectSubType.CIV.name.equals(
                    civMil,
                    ignoreCase = true
                ) || MapObjectSubType.CIVMIL.name.equals(
                    civMil,
                    ignoreCase = true
                ) || TextUtils.isEmpty(civMil))) {
                5
            } else if (MapObjectSubType.HP.name.equals(
                    type,
                    ignoreCase = true
                ) && MapObjectSubType.VFR.name.equals(
                    ifr,
                    ignoreCase = true
                ) && (MapObjectSubType.CIV.name.equals(
                    civMil,
                    ignoreCase = true
                ) || MapObjectSubType.CIVMIL.name.equals(
                    civMil,
                    ignoreCase = true
                ) || TextUtils.isEmpty(civMil))) {
                6
            } else if (MapObjectSubType.HP.name.equals(
                    type,
                    ignoreCase = true
                ) && MapObjectSubType.IFR.name.equals(
                    ifr,
                    ignoreCase = true
                ) && MapObjectSubType.MIL.name.equals(civMil, ignoreCase = true)
            ) {
                7
            } else if (MapObjectSubType.HP.name.equals(
                    type,
                    ignoreCase = true
                ) && MapObjectSubType.VFR.name.equals(
                    ifr,
                    ignoreCase = true
                ) && MapObjectSubType.MIL.name.equals(civMil, ignoreCase = true)
            ) {
                8
            } else if (!MapObjectSubType.HP.name.equals(
                    type,
                    ignoreCase = true
                ) && MapObjectSubType.IFR.name.equals(
                    ifr,
                    ignoreCase = true
                ) && (MapObjectSubType.CIV.name.equals(
                    civMil,
                    ignoreCase = true
                ) || MapObjectSubType.CIVMIL.name.equals(
                    civMil,
                    ignoreCase = true
                ) || TextUtils.isEmpty(civMil))
            ) {
                1
            } else if (!MapObjectSubType.HP.name.equals(
                    type,
                    ignoreCase = true
                ) && MapObjectSubType.VFR.name.equals(
                    ifr,
                    ignoreCase = true
                ) && (MapObjectSubType.CIV.name.equals(
                    civMil,
                    ignoreCase = true
                ) || MapObjectSubType.CIVMIL.name.equals(
                    civMil,
                    ignoreCase = true
                ) || TextUtils.isEmpty(civMil))
            ) {
                // A non-HP VFR civil airport gets code 3, the same code as the fallback below.
                3
            } else if (!MapObjectSubType.HP.name.equals(
                    type,
                    ignoreCase = true
                ) && MapObjectSubType.IFR.name.equals(
                    ifr,
                    ignoreCase = true
                ) && MapObjectSubType.MIL.name.equals(civMil, ignoreCase = true)
            ) {
                2
            } else if (!MapObjectSubType.HP.name.equals(
                    type,
                    ignoreCase = true
                ) && MapObjectSubType.VFR.name.equals(
                    ifr,
                    ignoreCase = true
                ) && MapObjectSubType.MIL.name.equals(civMil, ignoreCase = true)
            ) {
                4
            } else {
                // The fallback covers an ifr that is neither IFR nor VFR, including null, and a
                // civMil that is non-empty but none of CIV, CIVMIL or MIL. It applies to HP
                // airports too, so an HP airport with ifr null gets 3.
                3
            }
        }
    }
}
