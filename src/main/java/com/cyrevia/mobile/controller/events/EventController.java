/*
 * Per-process event display on the application context; a Request carries one event, and send
 * shows that event's text resource as a long Toast.
 */
package com.cyrevia.mobile.controller.events;

import android.content.Context;
import android.widget.Toast;

import com.cyrevia.mobile.controller.events.items.SnapAbortedEvent;

import ru.pelraro.toolkit.threads.TaskExecutor;

/**
 * Shows app events to the user; one per process.
 */
public class EventController {
    private static EventController instance;
    private final Context context;

    private EventController(Context context) {
        this.context = context;
    }

    public static synchronized EventController getInstance(Context context) {
        if (instance == null) {
            instance = new EventController(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * One event on its way to the user; send may be called on any thread.
     */
    public class Request {
        /**
         * Must be set before send, which reads its textId straight away.
         */
        public SnapAbortedEvent event;

        public void send() {
            final int textId = event.textId;
            // textId is read on the calling thread and only the Toast is posted through
            // TaskExecutor.runOnUi, so send works from background threads.
            TaskExecutor.runOnUi(() -> Toast.makeText(context, textId, Toast.LENGTH_LONG).show());
        }
    }
}
