/*
 * Holds a presence state and an away message for a "presence/setState" call. The ParamName
 * annotations give these fields the names "view" and "away" instead of their field names.
 */
package ru.pelraro.jproto.wim.dto.request;

import ru.pelraro.jproto.wim.dto.response.RemoveGroupResponse;
import ru.pelraro.toolkit.serialization.annotation.ParamName;

public class SetStateRequest extends ApiBasedRequest<RemoveGroupResponse> {
    @ParamName("view")
    private String state;
    @ParamName("away")
    private String awayMessage;

    public SetStateRequest(String state, String awayMessage) {
        super("presence/setState");

        this.state = state;
        this.awayMessage = awayMessage;
    }

}
