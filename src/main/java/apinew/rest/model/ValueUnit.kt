/*
 * A measurement pair whose value is kept as a String, not parsed into a number.
 */
package apinew.rest.model

import com.google.gson.annotations.SerializedName
data class ValueUnit(
    @SerializedName("unit") var unit: String,
    @SerializedName("value") var value: String
)
