/*
 * Groups three optional blocks parsed by Gson from autoroute_options, planManagementSystem_flags
 * and route_options; a missing block stays null.
 */
package apinew.model

import com.google.gson.annotations.SerializedName
data class Options(
    @SerializedName("autoroute_options")
    val autorouteOptions: AutorouteOptions?,
    @SerializedName("planManagementSystem_flags")
    val planManagementSystemFlags: PlanManagementSystemFlags?,
    @SerializedName("route_options")
    val routeOptions: RouteOptions?
)
