/*
 * Wraps a signalling call whose parameters arrive as a ready-made query fragment. getUrl picks the
 * target by type. Allocate goes to webrtc/alloc and that URL is signed for GET, while every other
 * type goes to voip/webrtcMsg with the session aimsid and no signing. parseResponse keeps the raw
 * body text in a new VoIPResponse instead of parsing it.
 */
package ru.pelraro.jproto.wim.dto.request;

import java.io.IOException;
import java.io.Reader;

import ru.pelraro.jproto.wim.WimNetwork;
import ru.pelraro.jproto.wim.signing.RequestSigner;
import ru.pelraro.jproto.wim.parser.ResponseParser;
import ru.pelraro.jproto.wim.dto.response.VoIPResponse;
import ru.pelraro.toolkit.Util;

public class VoIPRequest extends WimRequest<VoIPResponse> {
    /**
     * getUrl treats only Allocate differently, and all other types share one endpoint.
     */
    protected enum Type{
        Allocate,
        FetchUrl,
        Invite,
        Accept,
        Decline,
        Json,
        Keepalive
    }

    private final Type requestType;
    /**
     * Appended after "&" without any encoding, so it must already be an encoded query fragment.
     */
    private String requestBody;

    private VoIPRequest(Type requestType, String bodyParams) {
        this.requestType = requestType;
        this.requestBody = bodyParams;
    }

    public static VoIPRequest createInviteRequest(String postBody) {
        return new VoIPRequest(Type.Invite, postBody);
    }

    public static VoIPRequest createAcceptRequest(String postBody) {
        return new VoIPRequest(Type.Accept, postBody);
    }

    public static VoIPRequest createAllocateRequest(String postBody) {
        return new VoIPRequest(Type.Allocate, postBody);
    }

    public static VoIPRequest createDeclineRequest(String postBody) {
        return new VoIPRequest(Type.Decline, postBody);
    }

    public static VoIPRequest createSignallingJsonRequest(String postBody) {
        return new VoIPRequest(Type.Json, postBody);
    }

    @Override
    public String getUrl(WimNetwork wimNetwork) {
        if(requestType == Type.Allocate){
            String targetUrl = wimNetwork.getBaseApiUrl() + "webrtc/alloc?f=json&" + requestBody;

            return wimNetwork.signUrl(targetUrl, RequestSigner.HttpMethod.GET);
        } else{
            // No signing on this path, and aimsid is inserted as is.
            return wimNetwork.getBaseApiUrl() + "voip/webrtcMsg?aimsid=" + wimNetwork.aimsid + "&f=json&" + requestBody;
        }
    }

    @Override
    public VoIPResponse parseResponse(ResponseParser parser, Reader reader) throws IOException {
        VoIPResponse voIPResponse = new VoIPResponse();
        // The whole body is read into memory as a string and kept unparsed.
        voIPResponse.keepResponseBody(Util.readToString(reader));

        return voIPResponse;
    }
}
