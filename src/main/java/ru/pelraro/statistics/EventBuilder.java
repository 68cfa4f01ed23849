/*
 * Collects string parameters for an event name and writes them to the log on send.
 */
package ru.pelraro.statistics;

import java.util.LinkedHashMap;
import java.util.Map;

import ru.pelraro.util.Logger;

/**
 * Builds one statistics event with its parameters and sends it to the log.
 */
public class EventBuilder {
    private final String name;
    /**
     * Insertion-ordered, so the log shows parameters in call order. A repeated key replaces the
     * value but keeps its place, and a null key or value becomes "null".
     */
    private final Map<String, String> params = new LinkedHashMap<String, String>();

    public EventBuilder(StatEvent event) {
        this(event.name());
    }

    EventBuilder(String name) {
        this.name = name;
    }

    public EventBuilder param(Object key, Object value) {
        params.put(String.valueOf(key), String.valueOf(value));
        return this;
    }

    public void send() {
        Logger.log("Statistics event {} {}", name, params);
    }
}
