/*
 * Holds one user's account record, either parsed by Gson from a server payload or built through
 * the constructors. Fields with @SerializedName map the server keys. Transient fields are skipped
 * by Gson's default settings, so they are filled only by the longer constructor and the setters.
 * Billing details stay as a raw JSON string and are parsed into BillingDetails only when
 * getBillingDetails is called. The phone-confirmed flag is likewise kept as text and read as a
 * boolean by isPhoneConfirmed.
 */
package apinew.model;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import utils.LogUtils;

public class UserData {

    public static final String JSON_FIELD_FIRST_NAME               = "first_name";
    public static final String JSON_FIELD_LAST_NAME                = "last_name";
    public static final String JSON_FIELD_email                    = "email";
    public static final String JSON_FIELD_mobile_phone             = "mobile_phone";
    public static final String JSON_FIELD_mobile_phone_confirmed   = "mobile_phone_confirmed";
    public static final String JSON_FIELD_title                    = "title";
    public static final String JSON_FIELD_password                 = "password";
    public static final String JSON_FIELD_billing_details          = "billing_details";

    @Expose
    public static transient final String TAG = "UserData";
    /**
     * Shared parser, created on first use by getBillingDetails and then reused by every instance.
     */
    @Expose
    public static transient Gson GSON;

    @Expose
    public transient String mOriginPic;
    @Expose
    public transient String mOriginPhone;
    @Expose
    public transient String mPhoneConfirmed;
    @Expose
    public transient String mTitle;
    @Expose
    public transient String mBillingDetails;

    /**
     * Because this field is transient, a default Gson instance leaves it out even though it
     * carries a key name, so its value comes only from the longer constructor or setPhone.
     */
    @SerializedName("mobile")
    public transient String mPhone;


    /**
     * Gson still writes final fields through reflection when it parses, so these fields are
     * read-only only to other code.
     */
    @SerializedName("user_id")
    public final String mUserId;
    @SerializedName("fname")
    public String mFirstName;
    @SerializedName("lname")
    public String mLastName;
    @SerializedName("email")
    public final String mEmail;
    @SerializedName("service_end")
    public final String mServiceEnd;
    @SerializedName("package_id")
    public final String mPackageId;
    @SerializedName("refresh_token")
    public String mRefreshToken;
    @SerializedName("password")
    public String mPassword;

    /**
     * Sets only the six identity and account fields; phone, title, billing, refresh token and
     * password stay null.
     */
    public UserData(String userId, String firstName, String lastName, String email, String serviceEnd, String packageId) {
        mUserId = userId;
        mFirstName = firstName;
        mLastName = lastName;
        mEmail = email;
        mServiceEnd = serviceEnd;
        mPackageId = packageId;
    }

    /**
     * Chains to the short constructor, then adds the values that Gson skips because their fields
     * are transient.
     */
    public UserData(final String userId, final String firstName, final String lastName, final String email, final String serviceEnd, final String packageId,
                    final String phone, final String phoneConfirmed, final String title, final String billingDetails) {
        this(userId, firstName, lastName, email, serviceEnd, packageId);
        this.mPhone = phone;
        this.mPhoneConfirmed = phoneConfirmed;
        this.mTitle = title;
        this.mBillingDetails = billingDetails;
    }


    /**
     * Parses the stored billing JSON on every call, with no caching. Returns null when the string
     * is null or empty, and also when parsing throws, after logging the exception message, so a
     * malformed string looks the same to the caller as having no billing data.
     */
    @Nullable
    public BillingDetails getBillingDetails() {
        if(!TextUtils.isEmpty(mBillingDetails)) {
            if(GSON == null) {
                GSON = new GsonBuilder().create();
            }
            try{
                return GSON.fromJson(mBillingDetails, BillingDetails.class);
            } catch (Exception e) {
                LogUtils.LOGE(TAG, e.getMessage());
            }
        }

        return null;
    }

    @Nullable
    public String getBillingDetailsRaw() {
        return mBillingDetails;
    }

    public String getEmail() {
        return mEmail;
    }

    public String getFirstName() { return mFirstName; }

    public String getLastName() { return mLastName; }

    public String getOriginPhone() {
        return mOriginPhone;
    }

    public String getOriginPic() {
        return mOriginPic;
    }

    public String getPackageId() {
        return mPackageId;
    }

    public String getPassword() {
        return mPassword;
    }

    public String getPhone() {
        return mPhone;
    }

    public String getPhoneConfirmed() {
        return mPhoneConfirmed;
    }

    public String getRefreshToken() {
        return mRefreshToken;
    }

    public String getServiceEnd() {
        return mServiceEnd;
    }

    @Nullable
    public String getTitle() {
        return mTitle;
    }

    public String getUserId() {
        return mUserId;
    }

    /**
     * True only for the exact text "1"; null, empty, "0" or "true" all give false. The emptiness
     * check keeps equals from being called on null.
     */
    public boolean isPhoneConfirmed() {
        return !TextUtils.isEmpty(mPhoneConfirmed) && mPhoneConfirmed.equals("1");
    }

    public void setBillingDetails(String billingDetails) {
        this.mBillingDetails = billingDetails;
    }

    public void setFirstName(String mFirstName) {
        this.mFirstName = mFirstName;
    }

    public void setLastName(String mLastName) {
        this.mLastName = mLastName;
    }

    public void setOriginPhone(String originPhone) {
        this.mOriginPhone = originPhone;
    }

    public void setOriginPic(String originPic) {
        this.mOriginPic = originPic;
    }

    public void setPhone(String mPhone) {
        this.mPhone = mPhone;
    }

    public void setPhoneConfirmed(String phoneConfirmed) {
        this.mPhoneConfirmed = phoneConfirmed;
    }

    public void setRefreshToken(String refreshToken) {
        this.mRefreshToken = refreshToken;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }
}
