/*
 * Base for requests sent as a form-encoded body. The session's request signer turns this request
 * into the query string that becomes the body.
 */
package ru.pelraro.jproto.wim.dto.request;

import okhttp3.RequestBody;

import ru.pelraro.jproto.wim.WimNetwork;
import ru.pelraro.jproto.wim.dto.response.WimResponse;

public abstract class WimPostRequestBase<TResponse extends WimResponse> extends WimRequest<TResponse> {

    @Override
    public RequestBody getContent(WimNetwork wimNetwork) {
        return new FormEncodedBody(wimNetwork.session.getRequestSigner().toQueryString(this));
    }

}
