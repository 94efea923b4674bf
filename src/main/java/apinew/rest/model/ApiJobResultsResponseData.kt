/*
 * Gson model for job results: a status, an error message (JSON key error_message) and a list of
 * autorouter responses.
 */
package apinew.rest.model

import com.google.gson.annotations.SerializedName
data class ApiJobResultsResponseData (
    @SerializedName("status") var status: String,
    @SerializedName("error_message") var errorMsg: String,
    @SerializedName("results") var results: List<ApiJobResultsAutorouterResponse>
)
