package apinew.rest.model

import com.google.gson.annotations.SerializedName as JsonKey
/**
 * Api response for pre-filing status check.
 */
data class ApiResponsePreFilingStatusCheck(
    @JsonKey("data") var data: PreFilingStatus
) : ApiResponse()
