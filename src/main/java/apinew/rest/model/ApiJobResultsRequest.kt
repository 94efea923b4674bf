package apinew.rest.model

import com.google.gson.annotations.SerializedName as JsonName
/**
 * The job id is required and read-only, annotated as id.
 */
data class ApiJobResultsRequest(
        @JsonName("id")
        val jobId: String
)
