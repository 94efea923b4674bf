/*
 * Reply whose JSON "data" array becomes a list of product content entries.
 */
package apinew.rest.model;

import apinew.model.ProductContentData;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public class ApiResponseProductContentList extends ApiResponse {
    @SerializedName("data")
    public List<ProductContentData> mProductContentList;

    /**
     * Returns mProductContentList as it is; it is null when no "data" value filled it.
     */
    public List<ProductContentData> getProductListData() {
        return mProductContentList;
    }

    @Override
    public String toString() {
        return "ApiResponseProductContentList{" +
                "data=" + mProductContentList +
                '}';
    }
}
