package apinew.model

import com.google.gson.annotations.SerializedName as jo
data class AFTN(
    @jo("addresses") val addresses: List<String>?,
    @jo("file_to_these_addresses_only") val specificOnly: Int?
)
