package apinew.rest.model

import unnamed.JsonKey

/**
 * Value is kept as a string, so numeric use needs parsing first.
 */
data class ValueUnit(
    @JsonKey("unit") var unit: String,
    @JsonKey("value") var value: String
)
