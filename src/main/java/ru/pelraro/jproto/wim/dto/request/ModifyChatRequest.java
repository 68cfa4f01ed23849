/*
 * Describes a call to the mchat/ModifyChat path that renames a chat, carrying the chat id, new
 * name and request id as fields annotated with their wire names.
 */
package ru.pelraro.jproto.wim.dto.request;

import ru.pelraro.jproto.wim.dto.response.ChatMethodResponse;
import ru.pelraro.toolkit.serialization.annotation.ParamName;

public class ModifyChatRequest extends ApiBasedRequest<ChatMethodResponse> {

    @ParamName("chat_id")
    private final String chatId;

    @ParamName("chat_name")
    private final String name;
    /**
     * Annotated with the short name "r", unlike the two descriptive names above.
     */
    @ParamName("r")
    private String requestId;

    public ModifyChatRequest(final String chatId, final String name, final String requestId) {
        super("mchat/ModifyChat");
        this.chatId = chatId;
        this.name = name;
        this.requestId = requestId;
    }
}
