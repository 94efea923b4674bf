package apinew.model

import com.google.gson.annotations.SerializedName as JsonName
/**
 * The flags are nullable strings rather than booleans, so callers must interpret the value.
 */
data class PlanManagementSystemFlags(
    @JsonName("dont_sync_crew")
    val dontSyncCrew: String?,
    @JsonName("dont_sync_loading")
    val dontSyncLoading: String?
)
