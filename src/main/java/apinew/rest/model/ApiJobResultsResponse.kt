package apinew.rest.model

import com.google.gson.annotations.SerializedName as JsonName
/**
 * The data is nullable with no default, so it must be passed explicitly.
 */
data class ApiJobResultsResponse(
        @JsonName("data")
        var data: ApiJobResultsResponseData?
) : ApiResponse()
