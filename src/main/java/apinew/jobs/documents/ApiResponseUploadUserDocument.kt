package apinew.jobs.documents

import apinew.rest.model.ApiResponse

import unnamed.JsonName

class ApiResponseUploadUserDocument : ApiResponse() {

    @JsonName("data")
    var data: List<Data>? = null
        private set

    /**
     * Only the first entry counts. Returns "" when data is null or empty, or the first entry has
     * no docId.
     */
    fun getDocId(): String {
        return if (data?.firstOrNull()?.docId != null) data?.firstOrNull()?.docId!! else ""
    }

    fun getFileName(): String {
        return if (data?.firstOrNull()?.filename != null) data?.firstOrNull()?.filename!! else ""
    }

    class Data {

        @JsonName("doc_id")
        var docId: String? = null
            private set

        @JsonName("filename")
        var filename: String? = null
            private set
    }
}
