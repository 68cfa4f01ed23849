/*
 * OkHttp request body that sends a prebuilt string with the form-urlencoded content type; it is
 * written unchanged as UTF-8, so it must already be encoded.
 */
package ru.pelraro.jproto.wim.dto.request;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.BufferedSink;

public class FormEncodedBody extends RequestBody {

  private final String body;

  public FormEncodedBody(final String body) {
    this.body = body;
  }

  @Override
  public MediaType contentType() {
    return MediaType.parse("application/x-www-form-urlencoded");
  }

  @Override
  public void writeTo(final BufferedSink bufferedSink) throws IOException {
    bufferedSink.writeUtf8(body);
  }
}
