/*
 * Sends a typing status for one contact through "im/setTyping". The contact id goes under "t", and
 * the status is one of the four Typing constants.
 */
package ru.pelraro.jproto.wim.dto.request;

import ru.pelraro.jproto.wim.dto.response.SetTypingResponse;
import ru.pelraro.toolkit.serialization.annotation.ParamName;

public class SetTypingRequest extends ApiBasedRequest<SetTypingResponse> {
    @ParamName("t")
    private String uin;
    private Typing typingStatus;


    public enum Typing{
        none, looking, typing, typed;

    }

    public SetTypingRequest(String uin, Typing typingStatus) {
        super("im/setTyping");

        this.uin = uin;
        this.typingStatus = typingStatus;
    }
}
