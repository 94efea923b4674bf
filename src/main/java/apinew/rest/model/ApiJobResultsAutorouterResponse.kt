package apinew.rest.model

import com.google.gson.annotations.SerializedName as JsonName
/**
 * No field is nullable or defaulted, and valid is held as a String rather than a Boolean.
 */
data class ApiJobResultsAutorouterResponse(
        @JsonName("route")
        var route: String,
        @JsonName("initialSpeedLevel")
        var initialSpeedLevel: InitialSpeedLevel,
        @JsonName("rules")
        var rules: String,
        @JsonName("source")
        var source: String,
        @JsonName("valid")
        var valid: String,
        @JsonName("errors")
        var errors: List<String>,
        @JsonName("remarks")
        var remarks: List<Remarks>
)
