/*
 * Request body for restoring a password. Gson writes the three final fields under the keys
 * app_key, email and url, and the constructor sets each of them once.
 */
package apinew.rest.model;

import com.google.gson.annotations.SerializedName;

public class ApiRestorePasswordRequest {

    @SerializedName("app_key")
    public final String mAppKey;
    @SerializedName("email")
    public final String mEmail;
    @SerializedName("url")
    public final String mUrl;

    public ApiRestorePasswordRequest(String appKey, String email, String url) {
        mAppKey = appKey;
        mEmail = email;
        mUrl = url;
    }
}
