package apinew.model

import com.google.gson.annotations.SerializedName as JsonName
/**
 * Each option group is nullable and stays null when its key is absent.
 */
data class Options(
    @JsonName("autoroute_options")
    val autorouteOptions: AutorouteOptions?,
    @JsonName("planManagementSystem_flags")
    val planManagementSystemFlags: PlanManagementSystemFlags?,
    @JsonName("route_options")
    val routeOptions: RouteOptions?
)
