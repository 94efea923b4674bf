/*
 * Mutable request body holding a document id that Gson writes as "doc_id"; the getter and setter
 * read and replace that single field.
 */
package apinew.rest.model;

import com.google.gson.annotations.SerializedName;

public class ApiRequestDownloadDocument {

    @SerializedName("doc_id")
    public String mDocumentId;

    public ApiRequestDownloadDocument(String documentId) {
        mDocumentId = documentId;
    }

    public String getDocumentId() {
        return mDocumentId;
    }

    public void setDocumentId(String documentId) {
        mDocumentId = documentId;
    }

}
