/*
 * A lazy singleton whose constructor initializes DaoSessionProvider once; later calls ignore their
 * context and return the first instance.
 */
package ru.pelraro.instantmessanger.history;

import android.content.Context;

import ru.pelraro.instantmessanger.dao.DaoSessionProvider;

/**
 * Owner of the message history database: the first component App creates, it binds the database
 * to the application context.
 */
public class HistoryManager {
    private static HistoryManager instance;

    private HistoryManager(Context context) {
        DaoSessionProvider.init(context);
    }

    /**
     * Synchronized so concurrent first calls create one instance and run the initialization once.
     */
    public static synchronized HistoryManager getInstance(Context context) {
        if (instance == null) {
            instance = new HistoryManager(context);
        }
        return instance;
    }
}
