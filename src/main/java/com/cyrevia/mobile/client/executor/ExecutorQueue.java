/*
 * Holds names of serial queues; MASKS reuses the BackgroundSerial constant, so both name the same
 * queue.
 */
package com.cyrevia.mobile.client.executor;

import ru.pelraro.util.concurrency.BackgroundSerial;

/**
 * Serial queues that background work can be bound to.
 */
public final class ExecutorQueue {
    public static final String MASKS = BackgroundSerial.MASKS;

    private ExecutorQueue() {
    }
}
