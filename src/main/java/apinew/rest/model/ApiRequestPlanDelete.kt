package apinew.rest.model

import unnamed.JsonName

/**
 * The id list goes out under the singular key id and may be null.
 */
data class ApiRequestPlanDelete(
    @JsonName("id") val ids: List<String>?
)
