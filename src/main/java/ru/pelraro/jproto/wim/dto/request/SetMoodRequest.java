/*
 * Holds a mood, a title and a status message for a call on the "presence/setStatus" API path. The
 * constructor only stores the strings, and it takes title before statusMsg.
 */
package ru.pelraro.jproto.wim.dto.request;

import ru.pelraro.jproto.wim.dto.response.SetMoodResponse;

public class SetMoodRequest extends ApiBasedRequest<SetMoodResponse> {

    private String mood;
    private String statusMsg;
    private String title;

    public SetMoodRequest(String mood, String title, String statusMsg) {
        super("presence/setStatus");
        this.mood = mood;
        this.title = title;
        this.statusMsg = statusMsg;
    }
}
