/*
 * Two sync flags parsed by Gson as strings; absent keys give null.
 */
package apinew.model

import com.google.gson.annotations.SerializedName
data class PlanManagementSystemFlags(
    @SerializedName("dont_sync_crew")
    val dontSyncCrew: String?,
    @SerializedName("dont_sync_loading")
    val dontSyncLoading: String?
)
