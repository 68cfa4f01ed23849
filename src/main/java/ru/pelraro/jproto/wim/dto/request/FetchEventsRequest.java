/*
 * Builds the long-poll URL for fetching events and fits the HTTP client to it. getUrl takes the
 * session id and a fresh request id from the network object and stores both for the getters. It
 * then appends them, with the timeout and peek flag, to the base URL, and configure derives the
 * client timeouts from the same timeout value.
 */
package ru.pelraro.jproto.wim.dto.request;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import ru.pelraro.jproto.wim.WimNetwork;
import ru.pelraro.jproto.wim.dto.response.FetchEventsResponse;

public class FetchEventsRequest extends WimRequest<FetchEventsResponse> {

  final transient boolean peek;

  private transient String aimSid;
  private transient long requestId;
  private final String url;
  private final transient int timeout;

  public FetchEventsRequest(final String url) {
    // The default server wait is 180000 ms, so the read and write limits become 190000 ms.
    this(url, false, 180000);
  }

  public FetchEventsRequest(final String url, final int timeout) {
    this(url, false, timeout);
  }

  public FetchEventsRequest(final String url, final boolean peek, final int timeout) {
    this.url = url;
    this.peek = peek;
    this.timeout = timeout;
  }

  public String getAimSid() {
    return aimSid;
  }

  public long getRequestId() {
    return requestId;
  }

  @Override
  public String getUrl(final WimNetwork wimNetwork) {
    // getAimSid and getRequestId return these captured values, so they stay unset until getUrl has
    // run.
    this.aimSid = wimNetwork.aimsid;
    this.requestId = wimNetwork.nextRequestId();
    return url
        + "&f=json"
        + "&timeout=" + timeout
        + "&r=" + requestId
        + "&peek=" + (peek ? 1 : 0)
        + "&pn=1"
        + (wimNetwork.includeHidden() ? "" : "&hidden=1");
  }

  @Override
  public OkHttpClient configure(OkHttpClient defaultClient) {
    // Long polling: read and write must outlast the server-side wait
    return defaultClient.newBuilder()
        .readTimeout(FetchEventsRequest.this.timeout + 10000, TimeUnit.MILLISECONDS)
        .writeTimeout(FetchEventsRequest.this.timeout + 10000, TimeUnit.MILLISECONDS)
        .connectTimeout(15000, TimeUnit.MILLISECONDS)
        .build();
  }
}
