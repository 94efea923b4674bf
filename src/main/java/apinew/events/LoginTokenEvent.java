/*
 * Carries an integer code; the token refresh posts it with 403 before forcing a logout.
 */
package apinew.events;

public class LoginTokenEvent {

    public final int code;

    public LoginTokenEvent(final int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
