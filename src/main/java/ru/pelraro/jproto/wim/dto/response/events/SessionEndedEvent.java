/*
 * Signals the end of a session. Only the numeric end code has a getter; offReason is stored but
 * not exposed.
 */
package ru.pelraro.jproto.wim.dto.response.events;

public class SessionEndedEvent extends Event {
    private int endCode;
    private String offReason;

    public int getCode() {
        return endCode;
    }
}
