/*
 * Writes the message's row through the message history, then runs afterRun, if given, on the same
 * thread right after the write.
 */
package com.cyrevia.mobile.controller.message;

import ru.pelraro.core.AppComponents;
import ru.pelraro.instantmessanger.IMMessage;

/**
 * Updates the stored row of a message the server has not given a history id yet.
 */
public class PendingMessageStorage {
    public void update(IMMessage message, Runnable afterRun) {
        AppComponents.messageHistory.updateMessageQuietly(message);
        if (afterRun != null) {
            afterRun.run();
        }
    }
}
