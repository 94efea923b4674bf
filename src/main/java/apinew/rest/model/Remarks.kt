package apinew.rest.model

import com.google.gson.annotations.SerializedName as JsonKey
/**
 * Groups remark strings under one category; neither field may be null.
 */
data class Remarks(
    @JsonKey("category") var category: String,
    @JsonKey("remarks") var remarks: List<String>
)
