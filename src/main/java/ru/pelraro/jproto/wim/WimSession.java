/*
 * Shared, mutable credentials of the account that is signed in. The fields are volatile so updates
 * show across threads, and one RequestSigner stays bound to this session.
 */
package ru.pelraro.jproto.wim;

import ru.pelraro.jproto.wim.signing.RequestSigner;

/**
 * The signed-in account's credentials: auth token, session key (signs requests) and the server's
 * clock offset in seconds.
 */
public class WimSession {
    public volatile String token;
    public volatile String sessionKey;
    public volatile long timeOffset;

    private final RequestSigner requestSigner = new RequestSigner(this);

    public RequestSigner getRequestSigner() {
        return requestSigner;
    }
}
