package apinew.rest.model;

import unnamed.JsonKey;

/**
 * Immutable request body. Its fields map to "app_key", "email" and "url".
 */
public class ApiRestorePasswordRequest {

    @JsonKey("app_key")
    public final String mAppKey;
    @JsonKey("email")
    public final String mEmail;
    @JsonKey("url")
    public final String mUrl;

    public ApiRestorePasswordRequest(String appKey, String email, String url) {
        mAppKey = appKey;
        mEmail = email;
        mUrl = url;
    }
}
