/*
 * Immutable request body for setting a new password. The app key, email, token and password are
 * each sent under the lowercase name in their SerializedName annotation, not under the m-prefixed
 * field name.
 */
package apinew.rest.model;

import com.google.gson.annotations.SerializedName;

public class ApiNewPasswordRequest {

    @SerializedName("app_key")
    public final String mAppKey;

    @SerializedName("email")
    public final String mEmail;

    @SerializedName("token")
    public final String mToken;

    @SerializedName("password")
    public final String mPassword;

    public ApiNewPasswordRequest(String appKey, String email, String token, String password) {
        this.mAppKey = appKey;
        this.mEmail = email;
        this.mToken = token;
        this.mPassword = password;
    }

}
