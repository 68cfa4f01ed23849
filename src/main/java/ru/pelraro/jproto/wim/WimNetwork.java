/*
 * Executes protocol requests and holds the state they share. Each request builds its URL and
 * optional body from this object, which offers signUrl, fresh request ids and the session. The
 * request may adjust the client, and its body is read through the single ResponseParser.
 * WimSession supplies the token, key and clock offset that signUrl uses, and requestIds gives ids
 * that are unique and increasing across threads.
 */
package ru.pelraro.jproto.wim;

import com.google.gson.JsonParseException;

import java.io.IOException;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Supplier;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import ru.pelraro.jproto.wim.dto.request.WimRequest;
import ru.pelraro.jproto.wim.dto.response.WimResponse;
import ru.pelraro.jproto.wim.parser.ResponseParser;
import ru.pelraro.jproto.wim.signing.RequestSigner;
import ru.pelraro.toolkit.Util;

/**
 * Sends protocol requests over one HTTP client and holds the session they run in.
 * A request is a GET when it has no content, else a POST of its content; its answer is read by
 * the request through the response parser. When a host alias ("scheme://host:port") is set, every
 * request goes there instead, with the host it was meant for in X-Forwarded-Host and
 * X-Forwarded-Proto.
 */
public class WimNetwork {
    public final WimSession session = new WimSession();
    /**
     * Volatile, so a value written by one thread is seen by requests running on others.
     */
    public volatile String aimsid;

    private final String baseApiUrl;
    private final OkHttpClient client;
    private final ResponseParser parser = new ResponseParser();
    /**
     * Starts at the current time in milliseconds; every id is one more than the last, even when
     * threads ask at the same moment.
     */
    private final AtomicLong requestIds = new AtomicLong(System.currentTimeMillis());
    private volatile boolean includeHidden;

    public WimNetwork(String baseApiUrl, final String hostAlias) {
        this.baseApiUrl = baseApiUrl;
        // The alias is fixed at construction, so this supplier always returns the same value.
        client = new OkHttpClient.Builder().addInterceptor(aliasInterceptor(() -> hostAlias)).build();
    }

    /**
     * Sends each request to the alias the supplier gives ("scheme://host:port"; none when empty),
     * with the host it was meant for in X-Forwarded-Host and X-Forwarded-Proto.
     */
    public static Interceptor aliasInterceptor(final Supplier<String> hostAlias) {
        return chain -> {
            Request request = chain.request();
            String alias = hostAlias.get();
            if (Util.isEmpty(alias)) {
                return chain.proceed(request);
            }
            // Only scheme, host and port come from the alias; the path and query of the original
            // request are kept. A malformed alias makes HttpUrl.get throw
            // IllegalArgumentException. When the alias has no port, HttpUrl reports its scheme's
            // default.
            HttpUrl target = HttpUrl.get(alias);
            HttpUrl url = request.url();
            return chain.proceed(request.newBuilder()
                    .url(url.newBuilder().scheme(target.scheme()).host(target.host()).port(target.port()).build())
                    .header("X-Forwarded-Host", url.host())
                    .header("X-Forwarded-Proto", url.scheme())
                    .build());
        };
    }

    public String getBaseApiUrl() {
        return baseApiUrl;
    }

    public long nextRequestId() {
        return requestIds.incrementAndGet();
    }

    public boolean includeHidden() {
        return includeHidden;
    }

    /**
     * The URL with the session's token, dev id and server time added to its query, sorted and signed.
     */
    public String signUrl(String url, RequestSigner.HttpMethod method) {
        // The URL is split at its first '?'; without one, the whole URL is the base and the query
        // starts empty.
        int queryStart = url.indexOf('?');
        String base = queryStart < 0 ? url : url.substring(0, queryStart);
        String query = queryStart < 0 ? "" : url.substring(queryStart + 1);
        // Token, dev id and timestamp are appended after any existing pairs, which are kept as
        // given. ts is Unix seconds shifted by session.timeOffset, so it follows the server's
        // clock.
        String[] params = (query + (query.isEmpty() ? "" : "&") + "a=" + Util.encode(session.token)
                + "&k=" + Util.encode(WimRequest.DEV_ID)
                + "&ts=" + (System.currentTimeMillis() / 1000 + session.timeOffset)).split("&");
        // Whole "name=value" strings are sorted, so "a=..." comes before "k=..." and "ts=...",
        // whatever their values.
        Arrays.sort(params);
        return base + '?' + session.getRequestSigner().sign(method, base, String.join("&", params));
    }

    public <T extends WimResponse> T execute(WimRequest<T> request) throws IOException {
        // The request builds its own URL and body from this network.
        Request.Builder builder = new Request.Builder().url(request.getUrl(this));
        RequestBody content = request.getContent(this);
        // With no body the builder stays a GET; a body turns it into a POST.
        if (content != null) {
            builder.post(content);
        }
        // configure may return a client set up differently for this request alone.
        Call call = request.configure(client).newCall(builder.build());
        // The request holds its in-flight Call until the finally block clears it, which happens on
        // success and on every failure.
        request.setCall(call);
        // try-with-resources closes the response and its body on every path.
        try (Response response = call.execute()) {
            // Any non-2xx status becomes an IOException with the code, for example "HTTP 500".
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code());
            }
            return request.parseResponse(parser, response.body().charStream());
        } catch (JsonParseException | IllegalStateException e) {
            throw new IOException("Unreadable response", e);
        } finally {
            request.setCall(null);
        }
    }

    /**
     * The networks a contact id can name besides the messenger's own.
     */
    public enum NetworkNameParser {
        FACEBOOK, GOOGLE_TALK, ODNOKLASSNIKI
    }
}
