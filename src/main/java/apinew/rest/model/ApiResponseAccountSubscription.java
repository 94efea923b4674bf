/*
 * Reply whose JSON "data" object maps to the subscription, paired with a server time that has no
 * serialized name and is set through setServerDateTime.
 */
package apinew.rest.model;

import apinew.model.AccountSubscriptionData;

import com.google.gson.annotations.SerializedName;

public class ApiResponseAccountSubscription extends ApiResponse {
    public long mServerDateTime;

    @SerializedName("data")
    public AccountSubscriptionData mAccountSubscription;

    public AccountSubscriptionData getAccountSubscription() {
        return mAccountSubscription;
    }

    public long getServerDateTime() {
        return mServerDateTime;
    }

    public void setServerDateTime(long serverDateTime) {
        mServerDateTime = serverDateTime;
    }

    /**
     * Shows only the subscription, leaving out the status and the server time.
     */
    @Override
    public String toString() {
        return "ApiResponseAccountSubscription{" +
                "data=" + mAccountSubscription +
                '}';
    }
}
