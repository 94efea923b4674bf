/*
 * Pairs a product id, read from the "product_id" key, with an expiry string. Both are final and
 * set once, by the constructor or the parser, and the expiry is kept as raw text with no date
 * parsing here.
 */
package apinew.model;

import com.google.gson.annotations.SerializedName;

public class AccountSubscriptionInfo {

    @SerializedName("product_id")
    public final String productId;
    /**
     * Carries no SerializedName, unlike productId.
     */
    public final String expires;

    public AccountSubscriptionInfo(final String productId, final String expires) {
        this.productId = productId;
        this.expires = expires;
    }

    public String getExpires() {
        return expires;
    }

    public String getProductId() {
        return productId;
    }

    @Override
    public String toString() {
        return "AccountSubscriptionInfo{" +
                " productId='" + productId + '\'' +
                ", expires='" + expires + '\'' +
                '}';
    }
}
