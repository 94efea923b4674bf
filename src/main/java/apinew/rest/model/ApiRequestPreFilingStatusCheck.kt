package apinew.rest.model

import com.google.gson.annotations.SerializedName as JsonName
/**
 * flightId is private and is sent under the key id.
 */
data class ApiRequestPreFilingStatusCheck(
    @JsonName("id") private val flightId: String
)
