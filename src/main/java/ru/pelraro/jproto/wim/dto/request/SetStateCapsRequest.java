/*
 * Extends the presence-state request with capability strings. The constructor joins
 * capabilities.assertCaps and capabilities.interestCaps, each into one string, with
 * Capabilities.joinCaps, so capabilities must be non-null.
 */
package ru.pelraro.jproto.wim.dto.request;

import ru.pelraro.jproto.wim.Capabilities;

public class SetStateCapsRequest extends SetStateRequest {
    private String assertCaps;
    private String interestCaps;

    public SetStateCapsRequest(String view, String away, Capabilities capabilities) {
        super(view, away);
        assertCaps = Capabilities.joinCaps(capabilities.assertCaps);
        interestCaps = Capabilities.joinCaps(capabilities.interestCaps);
    }
}
