/*
 * Coalesces requests to run one task on the given executor: the first execute() submits it, later
 * calls only raise a counter, and after each run a restart step, scheduled minDelay ms later
 * through ThreadPool, reruns the task once if any call arrived meanwhile. executeUnscheduled makes
 * that restart happen right after the current run; dismiss stops further runs and cancels a
 * pending restart.
 */
package ru.pelraro.util.concurrency;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class BackgroundSparseExecutor
{
    private final int minDelay;
    private final ExecutorService executor;
    /**
     * Count of execute() calls since the last restart reset it; 0 means idle, 1 means one run
     * pending or running with no extra requests.
     */
    private final AtomicInteger occupationCounter = new AtomicInteger(0);
    private final Runnable task;
    private final Runnable internalTask;
    private final Runnable restartTask;
    private final AtomicBoolean unscheduledExecution = new AtomicBoolean();
    private volatile boolean dismissed = false;

    public BackgroundSparseExecutor(int minDelay, ExecutorService executor, Runnable task)
    {
        this.minDelay = minDelay;
        this.executor = executor;

        this.task = task;

        restartTask = new Runnable() {
            public void run()
            {
                if (dismissed)
                    return;

                // getAndSet reads and clears in one step, so three calls during a run leave 3 and
                // yield exactly one rerun.
                if (occupationCounter.getAndSet(0) > 1) // 1 -> nobody was interested in result of the task, 0 -> do nothing
                    execute();
            }
        };

        internalTask = new Runnable() {
            public void run()
            {
                if (dismissed)
                    return;

                // Cleared before the run, so only an executeUnscheduled call landing during the
                // run skips the wait.
                unscheduledExecution.set(false);

                BackgroundSparseExecutor.this.task.run();

                boolean unscheduled = unscheduledExecution.getAndSet(false);
                if (unscheduled) {
                    restartTask.run();
                    return;
                }

                ThreadPool.getInstance().scheduleTask(restartTask, minDelay);
            }
        };
    }

    public void dismiss()
    {
        dismissed = true;

        ThreadPool.getInstance().cancelScheduledTask(restartTask);
    }

    public boolean execute()
    {
        if (dismissed)
            return false;

        boolean isFirstExecution = occupationCounter.getAndIncrement() <= 0;
        if (!isFirstExecution)
            return false;

        executor.execute(internalTask);
        return true;
    }

    public void executeUnscheduled()
    {
        if (dismissed)
            return;

        boolean isFirstExecution = execute();
        if (isFirstExecution)
            return;

        unscheduledExecution.set(true);
    }

    public boolean isDismissed()
    {
        return dismissed;
    }

}
