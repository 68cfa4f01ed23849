/*
 * Writes debug log lines, keyed by a message's request id, when it is queued or sent. It stores
 * nothing, and getInstance ignores the context.
 */
package com.cyrevia.mobile.controller.messages;

import android.content.Context;

import ru.pelraro.instantmessanger.IMMessage;
import ru.pelraro.util.Logger;

/**
 * Logs outgoing messages as they are queued and sent.
 */
public class MessageTracker {
    private static MessageTracker instance;

    public static synchronized MessageTracker getInstance(Context context) {
        if (instance == null) {
            instance = new MessageTracker();
        }
        return instance;
    }

    public void trackQueued(IMMessage message) {
        Logger.debug("message queued: {}", message.getReqId());
    }

    public void trackSent(IMMessage message) {
        Logger.debug("message sent: {}", message.getReqId());
    }
}
