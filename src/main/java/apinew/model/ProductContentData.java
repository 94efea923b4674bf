/*
 * Ties a numeric product id to the list of content entries filed under it.
 */
package apinew.model;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public class ProductContentData {

    @SerializedName(value = "product_id")
    public final int mProductId;

    @SerializedName(value = "content")
    public final List<ProductContent> mContent;

    /**
     * Stores the list by reference, so getContents returns the caller's own list, and a change
     * made through either one shows in both.
     */
    public ProductContentData(final int productId, final List<ProductContent> productContent) {
        mProductId = productId;
        mContent = productContent;
    }

    public List<ProductContent> getContents() {
        return mContent;
    }

    public int getProductId() {
        return mProductId;
    }

    @Override
    public String toString() {
        return "ProductContentData{" +
                "product_id='" + mProductId + '\'' +
                ", content='" + mContent + '\'' +
                '}';
    }
}
