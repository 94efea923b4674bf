/*
 * Delete request for one user document, which Gson serializes as doc_id.
 */
package apinew.rest.model

import com.google.gson.annotations.SerializedName
data class ApiRequestDeleteUserDoc(
    @SerializedName("doc_id") private val docId: String
)
