/*
 * Common base for requests: subclasses give the URL and may give a body. The parser gets this
 * request to build the typed response. The live call is kept so that abort can cancel it.
 */
package ru.pelraro.jproto.wim.dto.request;

import java.io.IOException;
import java.io.Reader;

import okhttp3.Call;
import okhttp3.RequestBody;
import okhttp3.OkHttpClient;

import ru.pelraro.jproto.base.BaseRequest;
import ru.pelraro.jproto.wim.WimNetwork;
import ru.pelraro.jproto.wim.parser.ResponseParser;
import ru.pelraro.jproto.wim.dto.response.WimResponse;
import ru.pelraro.toolkit.json.annotation.WireName;

public abstract class WimRequest<TResponse extends WimResponse> extends BaseRequest<TResponse> {
    @WireName("f")
    protected static final String RESPONSE_FORMAT = "json";

    public static transient String DEV_ID;

    /**
     * Volatile so that abort, possibly on another thread, sees the latest call stored by setCall.
     */
    private transient volatile Call call;

    protected WimRequest() {}

    public void abort() {
        // Reading the field once into a local keeps the null check and the cancel on the same
        // call, even if setCall runs in between.
        final Call currentCall = call;

        if (currentCall != null) {
            currentCall.cancel();
        }
    }

    public OkHttpClient configure(OkHttpClient requestBuilder) {
        return requestBuilder;
    }

    public abstract String getUrl(WimNetwork api);

    /**
     * Null by default, meaning no body; WimPostRequestBase overrides this with a form body.
     */
    public RequestBody getContent(WimNetwork api) {
        return null;
    }

    public TResponse parseResponse(ResponseParser responseParser, Reader reader) throws IOException {
        return responseParser.parse(reader, this);
    }

    public void setCall(Call call) {
        this.call = call;
    }
}
