package apinew.model

import com.DradeNor.database.model.SidStar

import com.google.gson.annotations.SerializedName as jo
data class AutorouteOptions(
    @jo("target_speed") val targetSpeed: String?,
    @jo("target_fl") val targetFl: String?,
    @jo("route_via") val routeVia: String?,
    @jo("avoid") val avoid: String?,
    @jo("sharp_turn_avoidance") val sharpTurnAvoidance: String?,
    @jo("use_stepclimb") val useStepclimb: String?,
    @jo("alt_star1") val altStar1: String?,
    @jo("alt_star2") val altStar2: String?,
    @jo("sid") val sid: String?,
    @jo("star") val star: String?,
    @jo("autosid") val autosid: String?,
    @jo("autostar") val autostar: String?
) {
    constructor(
        altStar1: SidStar?,
        altStar2: SidStar?
    ) :
            this(
                null,
                null,
                null,
                null,
                null,
                null,
                altStar1?.let { "${altStar1.terminator}.${altStar1.ident}" },
                altStar2?.let { "${altStar2.terminator}.${altStar2.ident}" },
                null,
                null,
                null,
                null
            )
}
