/*
 * Retrofit TypedOutput for a request with no body bytes: it reports a JSON mime type, zero length
 * and no file name, and writeTo writes nothing. Because it holds no state, the shared INSTANCE can
 * serve every caller.
 */
package apinew.rest.model;

import java.io.IOException;
import java.io.OutputStream;

import retrofit.mime.TypedOutput;

public class EmptyOutput implements TypedOutput {

    public static final TypedOutput INSTANCE = new EmptyOutput();

    @Override
    public String fileName() {
        return null;
    }

    @Override
    public String mimeType() {
        return "application/json";
    }

    @Override
    public long length() {
        // Zero matches writeTo, which emits no bytes.
        return 0;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
    }
}
