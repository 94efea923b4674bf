/*
 * IOException subtype whose message is "403", giving that HTTP status its own type.
 */
package apinew;

import java.io.IOException;

public class HttpException403 extends IOException {
    public HttpException403() {
        super("403");
    }
}
