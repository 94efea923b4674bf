package apinew.rest.model

import com.google.gson.annotations.SerializedName as JsonName
/**
 * Wire names differ from property names, for example error_message maps to errorMsg.
 */
data class ApiJobResultsResponseData (
    @JsonName("status") var status: String,
    @JsonName("error_message") var errorMsg: String,
    @JsonName("results") var results: List<ApiJobResultsAutorouterResponse>
)
