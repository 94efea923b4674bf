package apinew.rest.model

import com.google.gson.annotations.SerializedName as JsonName
/**
 * The job id is nullable, so a response may carry none.
 */
data class ApiJobResponse(
        @JsonName("data")
        val jobId: String?
) : ApiResponse()
