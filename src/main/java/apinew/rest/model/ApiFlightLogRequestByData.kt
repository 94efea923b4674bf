package apinew.rest.model

import com.google.gson.annotations.SerializedName as JsonName
/**
 * Every field is a non-null String with no default, so each must be supplied; several properties
 * are annotated under shorter names, such as fl and aircraft_id.
 */
data class ApiFlightLogRequestByData(
        @JsonName("adep")
        var adep: String,
        @JsonName("ades")
        var ades: String,
        @JsonName("alt1")
        var alt1: String,
        @JsonName("alt1_route")
        var alt1Route: String,
        @JsonName("alt2")
        var alt2: String,
        @JsonName("alt2_route")
        var alt2Route: String,
        @JsonName("rule")
        var rule: String,
        @JsonName("route")
        var route: String,
        @JsonName("fl")
        var flightLevel: String,
        @JsonName("aircraft_id")
        var aircraftId: String,
        @JsonName("eobt")
        var eobt: String,
        @JsonName("dof")
        var dof: String,
        @JsonName("field18")
        var field18: String
)
