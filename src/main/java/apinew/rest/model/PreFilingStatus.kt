package apinew.rest.model

import com.google.gson.annotations.SerializedName as JsonKey
/**
 * Status of pre-filing check
 */
data class PreFilingStatus(
    @JsonKey("can_file") var canFile: Boolean,
    @JsonKey("via") var via: String?,
    @JsonKey("fpl") var fpl: String?
)
