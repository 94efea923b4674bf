/*
 * Immutable request body holding a refresh token and an app key; Gson writes the snake_case field
 * names as the JSON keys.
 */
package apinew.rest.model;

public class ApiAuthTokenRequest {

    public final String refresh_token;
    public final String app_key;

    public ApiAuthTokenRequest(String refreshToken, String appKey) {
        this.refresh_token = refreshToken;
        this.app_key = appKey;
    }

}
