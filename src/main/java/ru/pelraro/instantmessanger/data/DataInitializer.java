package ru.pelraro.instantmessanger.data;

import ru.pelraro.instantmessanger.App;
import ru.pelraro.instantmessanger.dao.DaoSessionProvider;
import ru.pelraro.util.concurrency.ThreadPool;

/**
 * Opens the database on the database thread at start, so the first query does not wait for it.
 */
public final class DataInitializer {
    private DataInitializer() {
    }

    public static void initialize() {
        DaoSessionProvider.init(App.getInstance());
        ThreadPool.getInstance().getDatabaseTasksThread().execute(new Runnable() {
            @Override
            public void run() {
                DaoSessionProvider.Holder.get();
            }
        });
    }
}
