/*
 * Gson model for a document upload reply that reads only the first element of its data list. docId
 * and fileName return that element's field, or an empty string when the list is null or empty, or
 * when the field is null.
 */
package apinew.jobs.documents

import apinew.rest.model.ApiResponse

import com.google.gson.annotations.SerializedName
class ApiResponseUploadUserDocument : ApiResponse() {

    @SerializedName("data")
    var data: List<Data>? = null
        private set

    val docId: String
        get() = if (data?.firstOrNull()?.docId != null) data?.firstOrNull()?.docId!! else ""

    val fileName: String
        get() = if (data?.firstOrNull()?.filename != null) data?.firstOrNull()?.filename!! else ""

    class Data {

        @SerializedName("doc_id")
        var docId: String? = null
            private set

        @SerializedName("filename")
        var filename: String? = null
            private set
    }
}
