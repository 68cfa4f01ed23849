/*
 * Sends a text message. The text is kept in the message field, while the user id, the request id
 * and the flags false and true go to MessageRequest.
 */
package ru.pelraro.jproto.wim.dto.request;

public class TextMessageRequest extends MessageRequest {
    private String message;

    public TextMessageRequest(final String userId, final String text, long reqId) {
        super(userId, reqId, false, true);
        this.message = text;
    }
}
