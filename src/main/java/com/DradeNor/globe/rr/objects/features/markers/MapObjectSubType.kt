/*
 * Lists subtype labels; each label equals its constant name except VOR_DME, whose label is
 * VOR/DME.
 */
package com.DradeNor.globe.rr.objects.features.markers

enum class MapObjectSubType(val label: String) {
    IFR("IFR"),
    VFR("VFR"),
    HP("HP"),
    CIV("CIV"),
    MIL("MIL"),
    CIVMIL("CIVMIL"),
    DPN("DPN"),
    TACAN("TACAN"),
    VORTAC("VORTAC"),
    VOR("VOR"),
    DME("DME"),
    VOR_DME("VOR/DME"),
    NDB("NDB"),
    USR("USR"),
    VRP("VRP")
}
