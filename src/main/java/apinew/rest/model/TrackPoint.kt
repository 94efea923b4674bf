/*
 * These properties carry no SerializedName, so Gson expects JSON keys that match them exactly,
 * including the capitals.
 */
package apinew.rest.model

data class TrackPoint(
    val Latitude: Double?,
    val Longitude: Double?,
    val timeOver: String?,
    val flightLevel: Int?
)
