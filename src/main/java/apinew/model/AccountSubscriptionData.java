/*
 * Holds an account's subscription payload: one membership entry, plus a list of product entries
 * read from the "products" key, both of the AccountSubscriptionInfo type. No constructor is
 * declared, so either field stays null when its key is absent.
 */
package apinew.model;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public class AccountSubscriptionData {

    @SerializedName("membership")
    public AccountSubscriptionInfo membership;

    @SerializedName("products")
    public List<AccountSubscriptionInfo> productsList;

    public AccountSubscriptionInfo getMembership() {
        return membership;
    }

    public List<AccountSubscriptionInfo> getProductsList() {
        return productsList;
    }

    @Override
    public String toString() {
        return "AccountSubscriptionData{" +
                "membership=" + membership +
                ", productsList=" + productsList +
                '}';
    }
}
