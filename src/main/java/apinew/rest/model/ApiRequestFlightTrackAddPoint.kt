/*
 * Request that adds track points for a plan; Gson drops null fields by default.
 */
package apinew.rest.model

import com.google.gson.annotations.SerializedName
data class ApiRequestFlightTrackAddPoint(
    @SerializedName("source") val source: String?,
    @SerializedName("planId") val planId: String?,
    @SerializedName("points") val points: List<TrackPoint>?
)
