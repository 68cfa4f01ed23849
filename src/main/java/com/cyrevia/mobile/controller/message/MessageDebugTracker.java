/*
 * Keeps, per message, the state names passed to track, such as "added" or a delivery status name,
 * in the order they arrived.
 */
package com.cyrevia.mobile.controller.message;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import ru.pelraro.instantmessanger.IMMessage;

/**
 * Records the states each message went through, for error reports.
 */
public class MessageDebugTracker {
    private static MessageDebugTracker instance;

    /**
     * Weak keys let a message's entry go once nothing else holds the message.
     */
    public final Map<IMMessage, List<String>> debugStates = Collections.synchronizedMap(new WeakHashMap<IMMessage, List<String>>());

    public static synchronized MessageDebugTracker getInstance(Context context) {
        if (instance == null) {
            instance = new MessageDebugTracker();
        }
        return instance;
    }

    public void track(IMMessage message, String state) {
        // The get and put run under the map's own lock, so two threads cannot create two lists for
        // one message, and the lists are only appended to inside it.
        synchronized (debugStates) {
            List<String> states = debugStates.get(message);
            if (states == null) {
                states = new ArrayList<String>();
                debugStates.put(message, states);
            }
            states.add(state);
        }
    }
}
