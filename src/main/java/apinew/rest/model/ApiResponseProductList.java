package apinew.rest.model;

import apinew.model.ProductData;

import java.util.List;

import unnamed.JsonKey;

public class ApiResponseProductList extends ApiResponse {
    /**
     * Products from "data". getProductListData returns this list as is.
     */
    @JsonKey("data")
    public List<ProductData> productListData;

    public List<ProductData> getProductListData() {
        return productListData;
    }

    @Override
    public String toString() {
        return "ApiResponseProductList{" +
                "data=" + productListData +
                '}';
    }
}
