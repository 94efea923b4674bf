package apinew.rest.model

import unnamed.JsonKey

/**
 * Api response for pre-filing status check.
 */
internal data class ApiResponsePreFilingStatusCheck(
    @JsonKey("data") var data: PreFilingStatus
) : ApiResponse()
