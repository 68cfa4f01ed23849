/*
 * Overrides EventBus delivery to hand each handler call to TaskExecutor.runOnUiThread, which then
 * lets the base class deliver it there.
 */
package ru.pelraro.framework.base;

import ru.pelraro.toolkit.eventbus.handlers.EventHandler;
import ru.pelraro.toolkit.events.bus.EventBus;
import ru.pelraro.toolkit.threads.TaskExecutor;

/**
 * The application's event bus: handlers run on the main thread.
 */
public class AppEventBus extends EventBus {
    @Override
    protected void deliver(final EventHandler<?> handler, final Object event) {
        TaskExecutor.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The qualified super call reaches EventBus.deliver from inside the Runnable; a
                // plain deliver call would post itself again without end.
                AppEventBus.super.deliver(handler, event);
            }
        });
    }
}
