package apinew.rest.model;

import apinew.model.ProductContentData;

import java.util.List;

import unnamed.JsonKey;

public class ApiResponseProductContentList extends ApiResponse {
    @JsonKey("data")
    public List<ProductContentData> mProductContentList;

    /**
     * Named getProductListData, but returns the product content list.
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
