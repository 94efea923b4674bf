/*
 * Gson model of autoroute options, where every field is a nullable string named by its JSON key.
 * The secondary constructor fills in only the two alternate STAR fields and leaves the other ten
 * null.
 */
package apinew.model

import com.DradeNor.database.model.SidStar

import com.google.gson.annotations.SerializedName
data class AutorouteOptions(
    @SerializedName("target_speed") val targetSpeed: String?,
    @SerializedName("target_fl") val targetFl: String?,
    @SerializedName("route_via") val routeVia: String?,
    @SerializedName("avoid") val avoid: String?,
    @SerializedName("sharp_turn_avoidance") val sharpTurnAvoidance: String?,
    @SerializedName("use_stepclimb") val useStepclimb: String?,
    @SerializedName("alt_star1") val altStar1: String?,
    @SerializedName("alt_star2") val altStar2: String?,
    @SerializedName("sid") val sid: String?,
    @SerializedName("star") val star: String?,
    @SerializedName("autosid") val autosid: String?,
    @SerializedName("autostar") val autostar: String?
) {
    /**
     * Each SidStar becomes "terminator.ident". For example, terminator "T1" and ident "AB" give
     * "T1.AB". A null SidStar stays null.
     */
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
