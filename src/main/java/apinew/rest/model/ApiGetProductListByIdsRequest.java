/*
 * Request body that sends product ids as a JSON integer array under the key "products".
 */
package apinew.rest.model;

import com.google.gson.annotations.SerializedName;

public class ApiGetProductListByIdsRequest {

    @SerializedName("products")
    public final int[] mProducts;

    public ApiGetProductListByIdsRequest(int[] products) {
        this.mProducts = products;
    }

    /**
     * Returns the array passed to the constructor itself, not a copy, so changes made by the
     * caller show in the request.
     */
    public int[] getProductIds() {
        return this.mProducts;
    }

    @Override
    public String toString() {
        return "ApiGetProductListByIdsRequest{" +
                "products=" + mProducts +
                '}';
    }

}
