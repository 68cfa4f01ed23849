/*
 * Base for JSON calls to the single rapi endpoint, where the operation is chosen by the "method"
 * key in the body rather than by the URL. Subclasses supply getMethodName and fillParams.
 * getContent wraps them with reqId, the session token and DEV_ID, and parseResponse hands the
 * reader and this request to the parser.
 */
package ru.pelraro.jproto.wim.dto.request;

import com.google.gson.JsonObject;

import java.io.Reader;

import okhttp3.RequestBody;

import ru.pelraro.jproto.wim.WimNetwork;
import ru.pelraro.jproto.wim.parser.ResponseParser;
import ru.pelraro.jproto.wim.dto.response.RobustoResponse;

public abstract class RobustoICQRequest<T extends RobustoResponse> extends WimRequest<T> {

    protected String requestId;

    /**
     * The constructor is package-private, so only classes in this package can extend it directly.
     */
    RobustoICQRequest(String requestId) {
        this.requestId = requestId;
    }

    /**
     * Adds a nested "geo" object only when both coordinates are non-null. A single coordinate is
     * dropped silently.
     */
    protected void addLocation(JsonObject params, Double lat, Double lon) {
        if (lat != null && lon != null) {
            JsonObject geo = new JsonObject();
            geo.addProperty("lat", lat);
            geo.addProperty("lon", lon);

            params.add("geo", geo);
        }
    }

    @Override
    public RequestBody getContent(WimNetwork network) {
        JsonObject json = new JsonObject();
        json.addProperty("method", getMethodName());
        json.addProperty("reqId", requestId);
        // Here the token is read from the live session, whereas subclasses that override
        // getContent use a token of their own.
        json.addProperty("authToken", network.session.token);
        json.addProperty("icqAkes", DEV_ID);
        JsonObject params = new JsonObject();
        fillParams(params);
        json.add("params", params);
        return new FormEncodedBody(json.toString());
    }

    /**
     * Called from getContent with an empty object to fill; it must add keys only and must not
     * replace the object.
     */
    public abstract void fillParams(JsonObject params);

    public abstract String getMethodName();

    @Override
    public String getUrl(WimNetwork network) {
        // Every call shares this URL, so getMethodName is what tells the calls apart.
        return "https://rapi.icq.net";
    }

    /**
     * @param parser response parser
     * @param reader response reader
     * @return parsed robusto response
     */
    @Override
    public final T parseResponse(ResponseParser parser, Reader reader) {
        // Final, so every subclass is parsed with this request passed along, and the parser can
        // tell the calls apart.
        return parser.parse(reader, this);
    }
}
