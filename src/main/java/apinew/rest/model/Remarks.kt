/*
 * Groups a list of remark strings under one category name, mapped by Gson.
 */
package apinew.rest.model

import com.google.gson.annotations.SerializedName
data class Remarks(
    @SerializedName("category") var category: String,
    @SerializedName("remarks") var remarks: List<String>
)
