/*
 * Reply to an events fetch, holding the events and the values needed to schedule the next fetch.
 * Defaults are set before parsing, so callers see an empty list and a pollTime of -1 when the
 * reply lacks them.
 */
package ru.pelraro.jproto.wim.dto.response;

import java.util.Collections;
import java.util.List;

import ru.pelraro.jproto.wim.dto.response.events.Event;

/**
 * Ответ на запрос получения потока событий.
 */
public class FetchEventsResponse extends WimResponse {
    // время через которое нужно сделать следующий запрос
    private int timeToNextFetch;
    // базовый урл для следующего запроса
    private String fetchBaseURL;
    // массив событий
    private List<Event> events;
    /**
     * Starts at -1, which getPollTime returns when the reply sets no value.
     */
    private long pollTime = -1;
    private long ts;

    {
        // Sets events to an empty list at construction, so getEvents gives an empty list, not
        // null, when no events arrive.
        events = Collections.emptyList();
    }

    public FetchEventsResponse() {
    }

    public List<Event> getEvents() {
        return events;
    }

    public String getFetchBaseURL() {
        return fetchBaseURL;
    }

    public long getPollTime() {
        return pollTime;
    }

    public int getTimeToNextFetch() {
        return timeToNextFetch;
    }

    public long getTs() {
        return ts;
    }

    @Override
    public String toString() {
        // Leaves out pollTime and ts.
        return "FetchEventsResponse{" +
                "timeToNextFetch=" + timeToNextFetch +
                ", fetchBaseURL='" + fetchBaseURL + '\'' +
                ", events=" + events +
                '}';
    }
}
