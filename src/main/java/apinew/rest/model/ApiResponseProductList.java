/*
 * Reply whose JSON "data" array becomes a list of ProductData entries.
 */
package apinew.rest.model;

import apinew.model.ProductData;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public class ApiResponseProductList extends ApiResponse {
    @SerializedName("data")
    public List<ProductData> productListData;

    /**
     * Returns the list as it is; it is null when no "data" value filled it.
     */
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
