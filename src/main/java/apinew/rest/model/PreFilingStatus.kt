package apinew.rest.model

import unnamed.JsonKey

/**
 * Status of pre-filing check
 */
internal data class PreFilingStatus(
    @JsonKey("can_file") var canFile: Boolean,
    @JsonKey("via") var via: String?,
    @JsonKey("fpl") var fpl: String?
)
