package apinew.rest.model

import com.google.gson.annotations.SerializedName
/**
 * Status of pre-filing check
 */
data class PreFilingStatus(
    @SerializedName("can_file") var canFile: Boolean,
    @SerializedName("via") var via: String?,
    @SerializedName("fpl") var fpl: String?
)
