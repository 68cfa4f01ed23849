/*
 * Moves change notifications for one message onto the UI thread. The ready-made changeListener
 * turns such a notification into a refresh of the message's whole chat through the message
 * controller.
 */
package com.cyrevia.mobile.controller.message;

import ru.pelraro.core.AppComponents;
import ru.pelraro.instantmessanger.IMMessage;
import ru.pelraro.toolkit.listeners.ChangeListener;
import ru.pelraro.toolkit.threads.TaskExecutor;

/**
 * Tells listeners on the UI thread that a message changed; changeListener refreshes its chat.
 */
public class MessageNotifier {
    public final ChangeListener<IMMessage, Void> changeListener = new ChangeListener<IMMessage, Void>() {
        @Override
        public void onChanged(IMMessage message, Void unused) {
            AppComponents.messageController.onContactMessagesChanged(message.getContact());
        }
    };

    public void notifyChanged(final IMMessage message, final ChangeListener<IMMessage, Void> listener) {
        TaskExecutor.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The second argument is always null.
                listener.onChanged(message, null);
            }
        });
    }
}
