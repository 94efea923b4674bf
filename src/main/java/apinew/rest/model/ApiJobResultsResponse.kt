/*
 * ApiResponse subclass wrapping nullable ApiJobResultsResponseData under the "data" key.
 */
package apinew.rest.model

import com.google.gson.annotations.SerializedName
data class ApiJobResultsResponse(
        @SerializedName("data")
        var data: ApiJobResultsResponseData?
) : ApiResponse()
