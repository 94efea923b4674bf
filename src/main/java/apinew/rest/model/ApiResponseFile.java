/*
 * Extends the common API response with the "data" object, which Gson maps to fileData. toString
 * prints the inherited status followed by the file data.
 */
package apinew.rest.model;

import apinew.model.FileData;

import com.google.gson.annotations.SerializedName;

public class ApiResponseFile extends ApiResponse {
    @SerializedName("data")
    public FileData fileData;

    public FileData getFileData() {
        return fileData;
    }

    @Override
    public String toString() {
        return "ApiResponseFile{" +
                "status=" + getStatus() +
                "fileData=" + fileData +
                '}';
    }
}
