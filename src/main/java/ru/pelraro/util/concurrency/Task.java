/*
 * Runs a unit of work on whatever thread calls run, then posts either onSuccessUi or onFailUi
 * through TaskExecutor, with onEndUi after it in both cases. Subclasses put the work in
 * onExecuteBackground and override the UI hooks they need; the priority defaults to 0.
 */
package ru.pelraro.util.concurrency;

import ru.pelraro.toolkit.threads.TaskExecutor;

/**
 * Work run on a pool thread whose result, or failure, is then handed over on the main thread; the
 * priority orders it in a priority pool (lower runs sooner).
 */
public abstract class Task implements Runnable {
    public int getPriority() {
        return 0;
    }

    protected abstract void onExecuteBackground();

    protected void onSuccessUi() {
    }

    protected void onFailUi(Throwable throwable) {
    }

    /** Runs on the main thread after onSuccessUi or onFailUi. */
    protected void onEndUi() {
    }

    @Override
    public final void run() {
        // Only a RuntimeException becomes an onFailUi call; an Error escapes run, and no UI
        // callback is posted.
        try {
            onExecuteBackground();
        } catch (final RuntimeException e) {
            TaskExecutor.post(new Runnable() {
                @Override
                public void run() {
                    onFailUi(e);
                    onEndUi();
                }
            });
            // Returning here keeps the success callbacks from also being posted after a failure.
            return;
        }
        TaskExecutor.post(new Runnable() {
            @Override
            public void run() {
                onSuccessUi();
                onEndUi();
            }
        });
    }
}
