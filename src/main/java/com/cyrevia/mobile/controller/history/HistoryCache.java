/*
 * Bounded in-memory list of messages, newest first, shared by the whole process; put is
 * synchronized, so concurrent callers keep the size limit.
 */
package com.cyrevia.mobile.controller.history;

import android.content.Context;

import java.util.ArrayDeque;
import java.util.Deque;

import ru.pelraro.instantmessanger.IMMessage;

/**
 * The messages made in this process most recently, kept in memory; one per process.
 */
public class HistoryCache {
    private static final int SIZE = 100;
    private static HistoryCache instance;

    private final Deque<IMMessage> messages = new ArrayDeque<>();

    public static synchronized HistoryCache getInstance(Context context) {
        if (instance == null) {
            instance = new HistoryCache();
        }
        return instance;
    }

    public synchronized void put(IMMessage message) {
        messages.addFirst(message);
        // With SIZE 100, the 101st put drops the oldest message and the deque stays at 100.
        if (messages.size() > SIZE) {
            messages.removeLast();
        }
    }
}
