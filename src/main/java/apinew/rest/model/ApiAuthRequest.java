package apinew.rest.model;

/**
 * Password login. Field names are the JSON keys, as in ApiAuthTokenRequest.
 */
public class ApiAuthRequest {

    public final String email;
    public final String password;
    public final String app_key;

    public ApiAuthRequest(String userName, String password, String appKey) {
        this.email = userName;
        this.password = password;
        this.app_key = appKey;
    }

}
