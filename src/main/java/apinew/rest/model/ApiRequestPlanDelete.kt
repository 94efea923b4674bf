package apinew.rest.model

import com.google.gson.annotations.SerializedName as JsonName
/**
 * The id list goes out under the singular key id and may be null.
 */
data class ApiRequestPlanDelete(
    @JsonName("id") val ids: List<String>?
)
