/*
 * Gson model that pairs a product_id with its "content" list of data files. Gson fills the final
 * fields reflectively when it deserializes.
 */
package com.DradeNor.activity.data.core.model;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public class DataFileContent {
    @SerializedName("product_id")
    public final int mProductId;

    @SerializedName("content")
    public final List<DataFileModel> mContent;

    public DataFileContent(int productId, List<DataFileModel> content) {
        mProductId = productId;
        mContent = content;
    }

    public int getProductId() {
        return mProductId;
    }

    public List<DataFileModel> getContents() {
        return mContent;
    }

    @Override
    public String toString() {
        return "DataFileContent{" +
                "product_id='" + mProductId + '\'' +
                ", content='" + mContent + '\'' +
                '}';
    }
}
