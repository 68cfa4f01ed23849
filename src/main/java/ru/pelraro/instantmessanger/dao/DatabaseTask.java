/*
 * Runs a subclass's runInSession inside one transaction of the shared session.
 */
package ru.pelraro.instantmessanger.dao;

import java.util.concurrent.ExecutorService;

import ru.pelraro.dao.DaoSession;

/**
 * Work that runs inside one transaction of the shared DaoSession.
 */
public abstract class DatabaseTask implements Runnable {

    public abstract void runInSession(DaoSession session);

    public abstract ExecutorService getExecutor();

    @Override
    public void run() {
        final DaoSession session = DaoSessionProvider.Holder.get();
        // All writes of runInSession commit together or not at all.
        session.runInTx(new Runnable() {
            @Override
            public void run() {
                runInSession(session);
            }
        });
    }
}
