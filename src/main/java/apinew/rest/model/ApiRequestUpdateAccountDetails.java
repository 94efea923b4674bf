/*
 * Builds an account-update request body through a nested Builder. Each chained setter stores one
 * value, and build copies all six into a new instance through the private setters. Fields that are
 * never set stay null. By default Gson leaves null fields out, so only the values supplied are
 * sent.
 */
package apinew.rest.model;

import apinew.model.BillingDetails;

import com.google.gson.annotations.SerializedName;

public class ApiRequestUpdateAccountDetails {

    /**
     * The JSON keys are the SerializedName values first_name, last_name, email, mobile_phone,
     * title and billing_details, not these m-prefixed field names.
     */
    @SerializedName("first_name")
    public String mFirstName;

    @SerializedName("last_name")
    public String mLastName;

    @SerializedName("email")
    public String mEmail;

    @SerializedName("mobile_phone")
    public String mMobileNumber;

    @SerializedName("title")
    public String mTitle;

    @SerializedName("billing_details")
    public BillingDetails mBillingDetails;

    /**
     * Reusable: each build call makes a new instance, so later setter calls leave items already
     * built unchanged, though the same BillingDetails object is shared by reference.
     */
    public static class Builder {

        public String mFirstName;
        public String mLastName;
        public String mEmail;
        public String mMobileNumber;
        public String mTitle;
        public BillingDetails mBillingDetails;

        public Builder setFirstName(String firstName) {
            mFirstName = firstName;
            return this;
        }

        public Builder setLastName(String lastName) {
            mLastName = lastName;
            return this;
        }

        public Builder setEmail(String email) {
            mEmail = email;
            return this;
        }

        public Builder setMobileNumber(String mobileNumber) {
            mMobileNumber = mobileNumber;
            return this;
        }

        public Builder setTitle(String title) {
            mTitle = title;
            return this;
        }

        public Builder setBillingDetails(BillingDetails billingDetails) {
            mBillingDetails = billingDetails;
            return this;
        }

        public ApiRequestUpdateAccountDetails build() {
            ApiRequestUpdateAccountDetails item = new ApiRequestUpdateAccountDetails();
            item.setFirstName(mFirstName);
            item.setLastName(mLastName);
            item.setEmail(mEmail);
            item.setMobileNumber(mMobileNumber);
            item.setTitle(mTitle);
            item.setBillingDetails(mBillingDetails);

            return item;
        }

    }

    /**
     * With these setters and the constructor private, outside code can create instances only
     * through Builder, but the public fields stay writable.
     */
    private void setFirstName(String firstName) {
        mFirstName = firstName;
    }

    private void setLastName(String lastName) {
        mLastName = lastName;
    }

    private void setEmail(String email) {
        mEmail = email;
    }

    private void setMobileNumber(String mobileNumber) {
        mMobileNumber = mobileNumber;
    }

    private void setTitle(String title) {
        mTitle = title;
    }

    private void setBillingDetails(BillingDetails billingDetails) {
        mBillingDetails = billingDetails;
    }

    private ApiRequestUpdateAccountDetails() {}

}
