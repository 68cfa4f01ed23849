package com.cyrevia.mobile.controller.loader;

import android.content.Context;

import ru.pelraro.instantmessanger.App;
import ru.pelraro.instantmessanger.PopupRequests;
import ru.pelraro.util.concurrency.ThreadPool;

/**
 * Marks the app's data as loaded once the storage tasks queued before it have run, and wakes
 * whoever waits for it.
 */
public class DataLoader {
    private static DataLoader instance;

    public static synchronized DataLoader getInstance(Context context) {
        if (instance == null) {
            instance = new DataLoader();
        }
        return instance;
    }

    public void start() {
        ThreadPool.getInstance().getStorageTasksThread().execute(() -> {
            PopupRequests state = App.getAppState();
            synchronized (state) {
                state.dataLoaded = true;
                state.notifyAll();
            }
        });
    }
}
