/*
 * Request body that sends the jobId property under the JSON key "id".
 */
package apinew.rest.model

import com.google.gson.annotations.SerializedName
data class ApiJobResultsRequest(
        @SerializedName("id")
        val jobId: String
)
