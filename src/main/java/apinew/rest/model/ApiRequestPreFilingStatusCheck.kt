/*
 * Pre-filing status check for one flight, which Gson sends as id.
 */
package apinew.rest.model

import com.google.gson.annotations.SerializedName
data class ApiRequestPreFilingStatusCheck(
    @SerializedName("id") private val flightId: String
)
