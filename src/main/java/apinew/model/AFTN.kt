/*
 * Gson model of AFTN settings: a nullable address list and a nullable integer specificOnly field.
 */
package apinew.model

import com.google.gson.annotations.SerializedName
data class AFTN(
    @SerializedName("addresses") val addresses: List<String>?,
    @SerializedName("file_to_these_addresses_only") val specificOnly: Int?
)
