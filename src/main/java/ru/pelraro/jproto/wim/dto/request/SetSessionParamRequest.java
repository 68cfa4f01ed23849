/*
 * Describes an "aim/setSessionParam" call in one of two forms: an event list, or a notification
 * mode with a registration id and a session timeout. Both public constructors delegate to the
 * private one, which holds the shared setup. Each form leaves the other form's fields null.
 */
package ru.pelraro.jproto.wim.dto.request;

import java.util.List;

import ru.pelraro.jproto.wim.dto.response.SetSessionParamResponse;

public class SetSessionParamRequest extends ApiBasedRequest<SetSessionParamResponse> {

    private static final String androidExtraPns = "certV=agent";

    public enum NotificationMode {
        androidGCMPushNotification,
        disabled
    }

    private final NotificationMode notifyMode;
    private final String androidRegId;
    /**
     * It is an Integer rather than an int so that the event-list constructor can pass null.
     */
    private final Integer sessionTimeout;
    private final List<String> events;


    public SetSessionParamRequest(List<String> events) {
        this(null, null, null, events);
    }

    /**
     * The int timeout is autoboxed into the Integer field.
     */
    public SetSessionParamRequest(NotificationMode notifyMode, String regId, int timeout) {
        this(notifyMode, regId, timeout, null);
    }

    private SetSessionParamRequest(NotificationMode notifyMode, String androidRegId, Integer sessionTimeout, List<String> events) {
        super("aim/setSessionParam");
        this.notifyMode = notifyMode;
        this.androidRegId = androidRegId;
        this.sessionTimeout = sessionTimeout;
        this.events = events;
    }
}
