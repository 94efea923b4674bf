/*
 * Gson request body of thirteen mutable, non-null String properties, each mapped by
 * @SerializedName to its JSON key, so renaming a property keeps the wire format but editing an
 * annotation changes it.
 */
package apinew.rest.model

import com.google.gson.annotations.SerializedName
/**
 * No property has a default, so callers must supply all of them; flightLevel is sent as "fl" and
 * stays a String.
 */
data class ApiFlightLogRequestByData(
        @SerializedName("adep")
        var adep: String,
        @SerializedName("ades")
        var ades: String,
        @SerializedName("alt1")
        var alt1: String,
        @SerializedName("alt1_route")
        var alt1Route: String,
        @SerializedName("alt2")
        var alt2: String,
        @SerializedName("alt2_route")
        var alt2Route: String,
        @SerializedName("rule")
        var rule: String,
        @SerializedName("route")
        var route: String,
        @SerializedName("fl")
        var flightLevel: String,
        @SerializedName("aircraft_id")
        var aircraftId: String,
        @SerializedName("eobt")
        var eobt: String,
        @SerializedName("dof")
        var dof: String,
        @SerializedName("field18")
        var field18: String
)
