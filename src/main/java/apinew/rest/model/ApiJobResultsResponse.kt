package apinew.rest.model

import unnamed.JsonName

/**
 * The data is nullable with no default, so it must be passed explicitly.
 */
data class ApiJobResultsResponse(
        @JsonName("data")
        var data: ApiJobResultsResponseData?
) : ApiResponse()
