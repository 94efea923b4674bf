package apinew.rest.model

import unnamed.JsonName

/**
 * The job id is required and read-only, annotated as id.
 */
data class ApiJobResultsRequest(
        @JsonName("id")
        val jobId: String
)
