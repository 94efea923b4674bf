/*
 * Gson model of the API response whose "data" array becomes a list of DataFileContent, one entry
 * per product.
 */
package com.DradeNor.activity.data.core.model;

import apinew.rest.model.ApiResponse;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public class ApiResponseDataFiles extends ApiResponse {

    @SerializedName("data")
    public List<DataFileContent> mDataFiles;

    public List<DataFileContent> getDataFiles() {
        return mDataFiles;
    }

    public void setDataFiles(List<DataFileContent> dataFiles) {
        mDataFiles = dataFiles;
    }

    @Override
    public String toString() {
        return "ApiResponseDataFiles{" +
                "data=" + mDataFiles +
                '}';
    }
}
