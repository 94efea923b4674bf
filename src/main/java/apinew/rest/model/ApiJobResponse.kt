package apinew.rest.model

import unnamed.JsonName

/**
 * The job id is nullable, so a response may carry none.
 */
data class ApiJobResponse(
        @JsonName("data")
        val jobId: String?
) : ApiResponse()
