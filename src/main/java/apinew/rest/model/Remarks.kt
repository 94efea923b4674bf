package apinew.rest.model

import unnamed.JsonKey

/**
 * Groups remark strings under one category; neither field may be null.
 */
data class Remarks(
    @JsonKey("category") var category: String,
    @JsonKey("remarks") var remarks: List<String>
)
