package apinew.rest.model

import com.google.gson.annotations.SerializedName as JsonName
/**
 * docId is private, so outside code sets it only through the constructor.
 */
data class ApiRequestDeleteUserDoc(
    @JsonName("doc_id") private val docId: String
)
