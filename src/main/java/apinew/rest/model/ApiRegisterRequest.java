/*
 * Immutable registration body; the appKey argument is stored in app_key so Gson writes that key,
 * while email, password and segment keep their names.
 */
package apinew.rest.model;

public class ApiRegisterRequest {

    public final String email;
    public final String password;
    public final String app_key;
    public final String segment;

    public ApiRegisterRequest(String email, String password, String appKey, String segment) {
        this.email = email;
        this.password = password;
        this.app_key = appKey;
        this.segment = segment;
    }

}
