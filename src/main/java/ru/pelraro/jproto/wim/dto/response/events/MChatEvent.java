/*
 * Wraps a list of group-chat event payloads, one ChatEventData each, returned as parsed.
 */
package ru.pelraro.jproto.wim.dto.response.events;

import java.util.List;

public class MChatEvent extends Event {
    private List<ChatEventData> mchats;

    public List<ChatEventData> getMChats() {
        return mchats;
    }
}
