/*
 * Gson model that holds three nullable, mutable crew id strings.
 */
package apinew.model

import com.google.gson.annotations.SerializedName
data class CrewPlan(
    @SerializedName("pic_id") var picId: String?,
    @SerializedName("fo_id") var foId: String?,
    @SerializedName("tic_id") var ticId: String?
)
