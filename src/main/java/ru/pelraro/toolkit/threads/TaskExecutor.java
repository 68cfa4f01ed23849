/*
 * Wraps one Handler on the main looper; the post, execute and delayed variants all queue on it,
 * and runOnUiThread runs inline when already there. runAsync hands work to the shared short-task
 * pool. The assert and check methods compare the current looper to the main one and report a wrong
 * thread. runOnUiAndWait combines both to block until main-thread work finishes.
 */
package ru.pelraro.toolkit.threads;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import ru.pelraro.util.DebugUtils;
import ru.pelraro.util.concurrency.ThreadPool;

/**
 * Runs work on the main thread (now, posted or delayed) and checks which thread code runs on.
 */
public final class TaskExecutor {
    /**
     * Bound to the main looper when the class loads, so posts from any thread run on the main
     * thread in order.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());

    /** A runnable whose work is in runTask. */
    public abstract static class Task implements Runnable {
        public abstract void runTask();

        @Override
        public final void run() {
            runTask();
        }
    }

    private TaskExecutor() {
    }

    public static boolean isMainThread() {
        // A thread with no looper gets null from myLooper, so it counts as not main.
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static void assertMainThread() {
        if (!isMainThread())
            DebugUtils.report(new IllegalStateException("Must run on the main thread"));
    }

    public static void assertUiThread() {
        assertMainThread();
    }

    public static void checkMainThread() {
        assertMainThread();
    }

    public static void ensureMainThread() {
        assertMainThread();
    }

    /** Checks that the caller is off the main thread. */
    public static void checkThread() {
        if (isMainThread())
            DebugUtils.report(new IllegalStateException("Must not run on the main thread"));
    }

    public static void post(Runnable task) {
        handler.post(task);
    }

    public static void postToUi(Runnable task) {
        handler.post(task);
    }

    public static void execute(Runnable task) {
        handler.post(task);
    }

    /** Runs the task at once on the main thread, or posts it there. */
    public static void runOnUiThread(Runnable task) {
        if (isMainThread())
            task.run();
        else
            handler.post(task);
    }

    public static void runOnUi(Runnable task) {
        runOnUiThread(task);
    }

    public static void postDelayed(Runnable task, long delay) {
        // delay is in milliseconds of uptime, which does not advance while the device is in deep
        // sleep.
        handler.postDelayed(task, delay);
    }

    public static void postToUiDelayed(Runnable task, long delay) {
        handler.postDelayed(task, delay);
    }

    public static void runOnUiThreadDelayed(Runnable task, long delay) {
        handler.postDelayed(task, delay);
    }

    public static void scheduleDelayed(Runnable task, long delay) {
        handler.postDelayed(task, delay);
    }

    public static void executeDelayed(Runnable task, long delay) {
        handler.postDelayed(task, delay);
    }

    public static void cancel(Runnable task) {
        // Removes only pending posts of this same Runnable instance; one that has already started
        // keeps running.
        handler.removeCallbacks(task);
    }

    public static void runAsync(Runnable task) {
        ThreadPool.getInstance().getShortTaskThreads().execute(task);
    }

    /** Runs the task on the main thread and waits for its result. */
    public static <T> T runOnUiAndWait(FutureTask<T> task) {
        // On the main thread the task runs inline and get returns at once. Elsewhere this thread
        // blocks until the main thread has run it.
        runOnUiThread(task);
        try {
            return task.get();
        } catch (InterruptedException | ExecutionException e) {
            // The task's own exception arrives as the cause of ExecutionException and is wrapped
            // once more here.
            throw new RuntimeException(e);
        }
    }
}
