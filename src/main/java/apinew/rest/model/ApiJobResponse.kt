/*
 * ApiResponse subclass whose "data" key carries a nullable job id string.
 */
package apinew.rest.model

import com.google.gson.annotations.SerializedName
data class ApiJobResponse(
        @SerializedName("data")
        val jobId: String?
) : ApiResponse()
