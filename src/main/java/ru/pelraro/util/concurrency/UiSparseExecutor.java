/*
 * Same sparse-run scheme as BackgroundSparseExecutor, but the task and its restart are posted
 * through TaskExecutor instead of a background executor, and there is no dismiss step: the first
 * execute() runs the task, later calls only count, and the restart reruns it once if calls arrived
 * meanwhile.
 */
package ru.pelraro.util.concurrency;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import ru.pelraro.toolkit.threads.TaskExecutor;

public class UiSparseExecutor
{
    private final int minDelay;
    private final AtomicInteger sync = new AtomicInteger(0);
    private final Runnable task;
    private final AtomicBoolean unscheduledExecution = new AtomicBoolean();

    private final Runnable internalTask;

    public UiSparseExecutor(int minDelay, Runnable task)
    {
        if (minDelay <= 0)
            throw new IllegalArgumentException("delay should be > 0");

        this.minDelay = minDelay;

        this.task = task;

        internalTask = new Runnable() {
            public void run()
            {
                UiSparseExecutor.this.task.run();
                boolean unscheduled = unscheduledExecution.getAndSet(false);
                // The restart waits minDelay ms, or 0 ms when executeUnscheduled was called during
                // the run.
                TaskExecutor.runOnUiThreadDelayed(mRestartTask, unscheduled ? 0L : (long) minDelay);
            }
            Runnable mRestartTask = new Runnable() {
                public void run()
                {
                    if (sync.getAndSet(0) > 1) // 1 -> nobody was interested in result of the task, 0 -> do nothing
                        execute();
                }
            };

        };
    }

    public boolean execute()
    {
        // The counter goes from 0 to 1 on the first call, which posts the task; every further call
        // only raises it until the restart resets it.
        boolean isFirstExecution = sync.getAndIncrement() <= 0;
        if (!isFirstExecution)
            return false;

        TaskExecutor.runOnUiThread(internalTask);
        return true;
    }

    public void executeUnscheduled()
    {
        boolean isFirstExecution = execute();
        if (isFirstExecution)
            return;

        unscheduledExecution.set(true);
    }

}
