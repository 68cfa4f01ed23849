/*
 * A process-wide singleton around one scheduled thread, so tasks run one at a time in delay order.
 */
package ru.pelraro.instantmessanger.scheduling;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Runs delayed work on a background thread, one pending task per key: scheduling under a key
 * replaces the task waiting there.
 */
public final class Scheduler {
    private static final Scheduler instance = new Scheduler();
    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
    /**
     * Maps each key to its latest future. Entries stay after their task runs, so a key keeps its
     * last future.
     */
    private final Map<Object, Future<?>> pending = new HashMap<Object, Future<?>>();

    public static Scheduler instance() {
        return instance;
    }

    public synchronized void schedule(Object key, Runnable task, long delayMillis) {
        // The new task is scheduled before the old one is cancelled. cancel(false) stops only a
        // task that has not started; a running one finishes. synchronized makes the put and the
        // cancel atomic.
        Future<?> old = pending.put(key, executor.schedule(task, delayMillis, TimeUnit.MILLISECONDS));
        if (old != null)
            old.cancel(false);
    }
}
