package apinew.rest.model

import com.google.gson.annotations.SerializedName as JsonKey
/**
 * Value is kept as a string, so numeric use needs parsing first.
 */
data class ValueUnit(
    @JsonKey("unit") var unit: String,
    @JsonKey("value") var value: String
)
