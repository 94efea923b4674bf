package apinew.rest.model

import unnamed.JsonName

/**
 * flightId is private and is sent under the key id.
 */
data class ApiRequestPreFilingStatusCheck(
    @JsonName("id") private val flightId: String
)
