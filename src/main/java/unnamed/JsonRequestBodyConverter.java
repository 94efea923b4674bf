/*
 * Converter that writes a value as JSON through the Gson TypeAdapter, encoding text as UTF-8 into
 * the writer over buffer.V(), and builds a request body typed application/json from buffer.E().
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public final class JsonRequestBodyConverter<T> implements Converter<T, RequestBody> {
  public static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=UTF-8");
  public static final Charset UTF8 = Charset.forName("UTF-8");

  public final Gson jsonWriterFactory;
  public final TypeAdapter<T> adapter;

  public JsonRequestBodyConverter(Gson jsonWriterFactory, TypeAdapter<T> adapter) {
    this.jsonWriterFactory = jsonWriterFactory;
    this.adapter = adapter;
  }

  @Override public RequestBody convert(T value) throws IOException {
    Buffer buffer = new Buffer();
    OutputStreamWriter writer = new OutputStreamWriter(buffer.V(), UTF8);
    JsonWriter jsonWriter = jsonWriterFactory.newJsonWriter(writer);
    adapter.write(jsonWriter, value);
    // The JSON writer is closed before the body is built, so writing is finished before the buffer
    // is read.
    jsonWriter.close();
    return RequestBody.create(JSON_MEDIA_TYPE, buffer.E());
  }
}
