/*
 * Base for every server event, holding a sequence number and an EventType. setSubEvents is a no-op
 * hook that container events such as BuddyListDiffEvent override to receive nested events.
 */
package ru.pelraro.jproto.wim.dto.response.events;

import java.util.List;

public abstract class Event {
    private int seqNum;
    private EventType eventType;

    public EventType getEventType() {
        return eventType;
    }

    public int getSeqNum() {
        return seqNum;
    }

    public void setEventType(EventType eventType) {
        this.eventType = eventType;
    }

    public void setSubEvents(List<Event> subEvents) {

    }

    @Override
    public String toString() {
        return "Event{" +
                "seqNum=" + seqNum +
                ", eventType='" + eventType + '\'' +
                '}';
    }
}
