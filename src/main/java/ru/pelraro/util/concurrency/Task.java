package ru.pelraro.util.concurrency;

import ru.pelraro.toolkit.threads.TaskExecutor;

/**
 * Work run on a pool thread whose result is then handed over on the main thread; the priority
 * orders it in a priority pool (lower runs sooner).
 */
public abstract class Task implements Runnable {
    public int getPriority() {
        return 0;
    }

    protected abstract void onExecuteBackground();

    protected void onSuccessUi() {
    }

    @Override
    public final void run() {
        onExecuteBackground();
        TaskExecutor.post(new Runnable() {
            @Override
            public void run() {
                onSuccessUi();
            }
        });
    }
}
