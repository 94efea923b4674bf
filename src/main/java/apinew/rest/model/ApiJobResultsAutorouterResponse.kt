/*
 * Gson model with a route, its InitialSpeedLevel, rules, source, a String valid flag, and lists of
 * errors and Remarks; unlike the other responses here it does not extend ApiResponse.
 */
package apinew.rest.model

import com.google.gson.annotations.SerializedName
data class ApiJobResultsAutorouterResponse(
        @SerializedName("route")
        var route: String,
        @SerializedName("initialSpeedLevel")
        var initialSpeedLevel: InitialSpeedLevel,
        @SerializedName("rules")
        var rules: String,
        @SerializedName("source")
        var source: String,
        @SerializedName("valid")
        var valid: String,
        @SerializedName("errors")
        var errors: List<String>,
        @SerializedName("remarks")
        var remarks: List<Remarks>
)
