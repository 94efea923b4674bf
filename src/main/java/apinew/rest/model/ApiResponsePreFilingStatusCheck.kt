package apinew.rest.model

import com.google.gson.annotations.SerializedName
/**
 * Api response for pre-filing status check.
 */
data class ApiResponsePreFilingStatusCheck(
    @SerializedName("data") var data: PreFilingStatus
) : ApiResponse()
