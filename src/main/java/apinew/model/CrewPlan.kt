package apinew.model

import com.google.gson.annotations.SerializedName as jo
/**
 * The crew ids are mutable and may be null, so each can be changed after construction.
 */
data class CrewPlan(
    @jo("pic_id") var picId: String?,
    @jo("fo_id") var foId: String?,
    @jo("tic_id") var ticId: String?
)
