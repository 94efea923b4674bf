package apinew.rest.model

import com.google.gson.annotations.SerializedName as JsonName
/**
 * Every field is nullable, so source, planId or points may be absent.
 */
data class ApiRequestFlightTrackAddPoint(
    @JsonName("source") val source: String?,
    @JsonName("planId") val planId: String?,
    @JsonName("points") val points: List<TrackPoint>?
)
