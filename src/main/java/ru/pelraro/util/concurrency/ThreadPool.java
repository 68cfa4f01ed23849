/*
 * Holds one lazily created set of fixed-size executors, each with its own thread count, Android
 * thread priority, queue order and slow-task threshold, and, once bindAndroidAnnotations is
 * called, routes AndroidAnnotations background tasks to four of them by serial. ProfiledExecutor
 * can time each command under the DELAYS debug flag and, for prioritized or serial-tagged pools,
 * wraps commands in WrappedCommand, which orders them in a priority queue and sets the
 * current-serial thread local while they run. A single scheduled executor backs delayed tasks,
 * with futures kept per Runnable for cancelling. download runs a ReadWriteTask's read and write
 * halves at once on a dedicated thread pair and rethrows the first failure.
 */
package ru.pelraro.util.concurrency;

import android.os.Process;

import com.google.common.primitives.Longs;
import com.cyrevia.mobile.client.debug.DebugFlag;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

import org.androidannotations.api.BackgroundExecutor;
import java.util.concurrent.Executor;

import ru.pelraro.instantmessanger.App;
import ru.pelraro.util.DebugUtils;
import ru.pelraro.util.Logger;

public class ThreadPool
{
    /**
     * Shared with AndroidAnnotations: WrappedCommand writes into this thread local so code running
     * on these pools sees the same current serial AndroidAnnotations would set.
     */
    private static final ThreadLocal<String> serials = accessSerials();

    // AndroidAnnotations keeps the serial of the running task in a private static thread local
    private static ThreadLocal<String> accessSerials()
    {
        try
        {
            Field field = BackgroundExecutor.class.getDeclaredField("CURRENT_SERIAL");
            field.setAccessible(true);
            // Static field, so the receiver is null; any reflection failure becomes a
            // RuntimeException thrown during class initialization, so ThreadPool cannot load at
            // all.
            return (ThreadLocal<String>) field.get(null);
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
    }

    /**
     * Handle on the private serial of an AndroidAnnotations Task, read by ProxyInterceptor to pick
     * an executor.
     */
    private static final Field taskSerial = accessTaskSerial();

    private static Field accessTaskSerial()
    {
        try
        {
            Field field = BackgroundExecutor.Task.class.getDeclaredField("serial");
            field.setAccessible(true);
            return field;
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
    }

    /**
     * Filled only in the constructor and only read afterwards, so a plain HashMap is shared across
     * threads; the Holder class initialization publishes it.
     */
    private final Map<String, ThreadPoolExecutor> supportedBackgroundExecutors = new HashMap<String, ThreadPoolExecutor>();

    private final ThreadPoolExecutor networkThreads;
    private final ThreadPoolExecutor avatarsNetworkThreads;
    private final ThreadPoolExecutor noncriticalThread;
    private final ThreadPoolExecutor shortTaskThreads;
    private final ThreadPoolExecutor databaseTasksThread;
    private final ThreadPoolExecutor storageTasksThread;
    private final ThreadPoolExecutor singleThreaded;
    private final ThreadPoolExecutor uncacheThreads;

    private final ThreadPoolExecutor recorderThread;
    private final ThreadPoolExecutor maskThread;

    private ScheduledThreadPoolExecutor scheduledThreadPoolExecutor;

    /**
     * Lazy holder: the JVM creates the single ThreadPool on the first getInstance call and
     * guarantees it is built once.
     */
    private static class Holder
    {
        private static final ThreadPool instance = new ThreadPool();
    }

    public static ThreadPool getInstance()
    {
        return Holder.instance;
    }

    public void bindAndroidAnnotations()
    {
        // After this, every AndroidAnnotations background task passes through ProxyInterceptor.
        BackgroundExecutor.setExecutor(new ProxyInterceptor());
    }

    private ThreadPool()
    {
        // Arguments are name, thread count, slow-task threshold in ms, then optionally the Android
        // thread priority, and whether idle core threads stop after 60 s.
        networkThreads = new ProfiledExecutor("Network", 3, 3000, true);
        avatarsNetworkThreads = new ProfiledExecutor("AvatarsNetwork", 3, 3000, 11, true);
        noncriticalThread = new ProfiledExecutor("Non-critical", 1, 60000, 12, true);
        shortTaskThreads = new ProfiledExecutor("Short", 3, 500, true);
        storageTasksThread = new ProfiledExecutor("Storage", 1, 250, true);
        // DAO runs one thread over a priority queue; wrapPriority makes every command a comparable
        // WrappedCommand, ordered by Task priority then submission order, and the DAO serial is
        // set while it runs.
        databaseTasksThread = new ProfiledExecutor("DAO", 1, 250, 7, new PriorityBlockingQueue<Runnable>(), false, true, BackgroundSerial.DAO);
        singleThreaded = new ProfiledExecutor("Single threaded", 1, 1000, true);
        // Single thread behind scheduleTask, which BackgroundSparseExecutor uses for its delayed
        // restarts.
        scheduledThreadPoolExecutor = new ScheduledThreadPoolExecutor(1);
        // Uncache uses ReversedQueue, so the newest command runs first.
        uncacheThreads = new ProfiledExecutor("Uncache", 1, 250, 10, new ReversedQueue(), true, false, null);
        recorderThread = new ProfiledExecutor("Recorder thread", 1, 2000, 0, false);
        maskThread = new ProfiledExecutor("Mask thread", 1, 30000, true);
        // Only these four serials are redirected; tasks with any other serial, or none, go to the
        // AndroidAnnotations default executor.
        supportedBackgroundExecutors.put(BackgroundSerial.DAO, databaseTasksThread);
        supportedBackgroundExecutors.put(BackgroundSerial.NETWORK, networkThreads);
        supportedBackgroundExecutors.put(BackgroundSerial.SHORT_TASK, shortTaskThreads);
        supportedBackgroundExecutors.put(BackgroundSerial.MASKS, maskThread);
    }

    public ExecutorService getAvatarNetworkThreads() {
        return avatarsNetworkThreads;
    }

    public ExecutorService getNoncriticalThread() {
        return noncriticalThread;
    }

    public ExecutorService getNetworkThreads() {
        return networkThreads;
    }

    public ExecutorService getDatabaseTasksThread()
    {
        return databaseTasksThread;
    }

    public ExecutorService getStorageTasksThread() {
        return storageTasksThread;
    }

    public ExecutorService getSingleThreaded()
    {
        return singleThreaded;
    }

    public ExecutorService getShortTaskThreads() {
        return shortTaskThreads;
    }

    public ExecutorService getUncacheThreads()
    {
        return uncacheThreads;
    }

    public ExecutorService getRecorderThread() {
        return recorderThread;
    }

    /**
     * Future of the latest schedule per Runnable; scheduling the same Runnable again replaces the
     * entry, and an entry stays until cancelScheduledTask removes it.
     */
    private final Map<Runnable, java.util.concurrent.Future<?>> scheduled = new java.util.concurrent.ConcurrentHashMap<>();

    public void scheduleTask(Runnable task, long timeout) {
        scheduled.put(task, scheduledThreadPoolExecutor.schedule(task, timeout, TimeUnit.MILLISECONDS));
    }

    public boolean cancelScheduledTask(Runnable task) {
        java.util.concurrent.Future<?> future = scheduled.remove(task);
        // cancel(false) never interrupts a run already in progress; the result is false when
        // nothing was scheduled or the task already ran or was cancelled.
        return future != null && future.cancel(false);
    }

    /**
     * ThreadPoolExecutor queues through offer, which LinkedBlockingDeque implements with
     * offerLast, so redirecting to offerFirst turns the queue into a stack while workers still
     * take from the head.
     */
    private static class ReversedQueue extends LinkedBlockingDeque<Runnable>
    {
        public boolean offerLast(Runnable runnable)
        {
            return super.offerFirst(runnable);
        }
    }

    public static BackgroundSparseExecutor createBackgroundSparseExecutor(int minDelay, Runnable task)
    {
        // Each call makes a new one-thread executor whose thread ends after 60 s idle.
        return new BackgroundSparseExecutor(minDelay, new ProfiledExecutor("BackgroundSparseExecutor", 1, 3000, true), task);
    }

    public static UiSparseExecutor createUiSparseExecutor(int minDelay, Runnable task)
    {
        return new UiSparseExecutor(minDelay, task);
    }



    /**
     * Carries a command with its priority, submission index and serial so a PriorityBlockingQueue
     * can order it.
     */
    private static class WrappedCommand implements Comparable<WrappedCommand>, Runnable
    {
        private final long index;
        private final int priority;
        private final Runnable delegeate;
        private final String serial;

        private WrappedCommand(Runnable delegeate, int priority, long index, String serial)
        {
            this.delegeate = delegeate;
            this.priority = priority;
            this.index = index;
            this.serial = serial;
        }


        @Override
        public int compareTo(WrappedCommand another)
        {
            // Lower priority value sorts first; equal priorities fall back to index, keeping FIFO.
            // E.g. (priority 0, index 5) runs after (priority -1, index 9) but before (priority 0,
            // index 6).
            if (priority < another.priority)
                return -1;
            if (priority > another.priority)
                return 1;
            return Longs.compare(index, another.index);
        }

        @Override
        public void run()
        {
            serials.set(serial);
            delegeate.run();
            serials.set(null);
        }
    }


    private static class ProfiledExecutor extends ThreadPoolExecutor
    {
        /**
         * Creates non-daemon threads with minimal Java priority and applies the Android priority
         * from inside the new thread, since Process.setThreadPriority acts on the calling thread.
         */
        private static class NonPrivilegedThreadFactory implements ThreadFactory
        {
            private final ThreadGroup group;
            private final AtomicInteger threadNumber = new AtomicInteger(1);
            private final String namePrefix;
            private final int priority;

            NonPrivilegedThreadFactory(String poolName, int priority)
            {
                SecurityManager s = System.getSecurityManager();
                group = (s != null) ? s.getThreadGroup() :
                        Thread.currentThread().getThreadGroup();
                namePrefix = poolName + "-thread-";
                this.priority = priority;
            }

            public Thread newThread(final Runnable runnable)
            {
                Runnable r = new Runnable()
                {
                    public void run()
                    {
                        Process.setThreadPriority(priority);
                        runnable.run();
                    }
                };
                // Stack size 0 lets the VM choose its default.
                Thread t = new Thread(group, r,
                        namePrefix + threadNumber.getAndIncrement(),
                        0);
                if (t.getPriority() != Thread.MIN_PRIORITY)
                    t.setPriority(Thread.MIN_PRIORITY);
                if (t.isDaemon())
                    t.setDaemon(false);
                return t;
            }
        }



        private final String name;
        private final int allowed;
        private final AtomicLong index = new AtomicLong(0);
        private final String serial;
        private final boolean wrapPriority;

        public ProfiledExecutor(String name, int count, int allowed, int priority, BlockingQueue<Runnable> queue, boolean allowCoreThreadTimeOut, boolean wrapPriority, String serial)
        {
            // Core and maximum sizes both equal count, so the pool never grows past count and
            // extra commands wait in the queue; the 60 s keep-alive only matters when core thread
            // timeout is allowed.
            super(count, count, 60, TimeUnit.SECONDS, queue, new NonPrivilegedThreadFactory(name, priority));
            this.serial = serial;
            this.name = name;
            this.allowed = allowed;
            this.wrapPriority = wrapPriority;
            if (allowCoreThreadTimeOut)
                allowCoreThreadTimeOut(true);
        }

        public ProfiledExecutor(String name, int count, int allowed, int priority, boolean allowCoreThreadTimeOut)
        {
            this(name, count, allowed, priority, new LinkedBlockingQueue<Runnable>(), allowCoreThreadTimeOut, false, null);
        }

        public ProfiledExecutor(String name, int count, int allowed, boolean allowCoreThreadTimeOut)
        {
            this(name, count, allowed, Process.THREAD_PRIORITY_BACKGROUND, allowCoreThreadTimeOut);
        }

        @Override
        public void execute(final Runnable command)
        {
            if (command == null)
                throw new NullPointerException("Runnable can't be null");

            Runnable delegeate = command;

            // With the DELAYS debug flag the command is timed; the Throwable is created here, on
            // the submitting thread, so its stack records the submitter rather than the worker.
            if (App.getDebugFlags().isEnabled(DebugFlag.DELAYS))
            {
                final Throwable e = new Throwable();
                delegeate = new Runnable()
                {
                    @Override
                    public void run()
                    {
                        long start = System.currentTimeMillis();
                        command.run();
                        long delay = System.currentTimeMillis() - start;
                        // E.g. on the Network pool (allowed 3000), a command taking 3500 ms is
                        // logged; a command that throws never reaches this check.
                        if (delay > allowed)
                        {
                            StackTraceElement[] stack = e.getStackTrace();
                            StackTraceElement caller = new StackTraceElement("", "", "", 0);
                            // The first frame whose class is not an ExecutorService is taken as
                            // the caller; frames whose class cannot be loaded are skipped, and if
                            // none qualifies the empty placeholder is logged.
                            for (StackTraceElement element : stack)
                            {
                                boolean isThreadPool;
                                try
                                {
                                    isThreadPool = ExecutorService.class.isAssignableFrom(Class.forName(element.getClassName()));
                                } catch (ClassNotFoundException e)
                                {
                                    continue;
                                }
                                if (!isThreadPool)
                                {
                                    caller = element;
                                    break;
                                }
                            }
                            String callerName = caller.getFileName() + "/" + caller.getClassName() + "/" + caller.getMethodName() + "/" + caller.getLineNumber();
                            Logger.log("Thread {} took: {} ms; caller: {}; command: {}", name, delay, callerName, command);
                        }
                    }
                };
            }

            // Wrapping comes after the timing wrapper, so WrappedCommand delegates to the timed
            // runnable; commands that are not a Task get priority 0.
            if (wrapPriority || serial != null)
            {
                int priority = 0;
                if (command instanceof Task)
                {
                    Task task = (Task) command;
                    priority = task.getPriority();
                }
                // index only grows, giving each wrapped command a unique tie-breaker in submission
                // order.
                delegeate = new WrappedCommand(delegeate, priority, index.getAndIncrement(), serial);
            }

            super.execute(delegeate);


        }

        @Override
        public String toString()
        {
            return "{ProfiledExecutor:" + name + '}';
        }
    }

    private class ProxyInterceptor implements Executor
    {
        @Override
        public void execute(Runnable task)
        {
            // The task's serial picks the executor; other tasks stay with AndroidAnnotations'
            // own executor.
            ThreadPoolExecutor executor = null;
            try
            {
                // A null serial looks up null, which is absent from the map, so such tasks use the
                // default executor; an inaccessible field leaves executor null with the same
                // result.
                executor = supportedBackgroundExecutors.get((String) taskSerial.get(task));
            } catch (IllegalAccessException ignored)
            {
            }
            if (executor == null)
                BackgroundExecutor.DEFAULT_EXECUTOR.execute(task);
            else
                executor.execute(task);
        }
    }

    /**
     * Reusable worker that runs one ReadWriteTask per handoff: execute stores the task under
     * monitor and starts or wakes the thread, run waits for a task, calls invoke, then clears the
     * field and notifies so await returns.
     */
    private static abstract class ThreadImpl extends Thread
    {
        protected volatile ReadWriteTask readWriteTask;
        public final Object monitor = new Object();

        public ThreadImpl(String threadName)
        {
            super(threadName);
        }

        protected abstract void invoke();

        private void waitForNewTask()
        {
            synchronized (monitor)
            {
                // Loops on the condition so spurious wakeups and swallowed interrupts just wait
                // again.
                while (readWriteTask == null)
                {
                    try
                    {
                        monitor.wait();
                    } catch (InterruptedException ignored)
                    {
                    }
                }
            }
        }

        public final void await()
        {
            synchronized (monitor)
            {
                while (readWriteTask != null)
                {
                    try
                    {
                        monitor.wait();
                    } catch (InterruptedException ignored)
                    {
                    }
                }
            }
        }

        public final void execute(ReadWriteTask readWriteTask)
        {
            synchronized (monitor)
            {
                this.readWriteTask = readWriteTask;
                // The thread is started lazily with the first task; later tasks only wake it.
                if (getState() == Thread.State.NEW)
                {
                    start();
                } else
                    monitor.notifyAll();
            }
        }

        @Override
        public void run()
        {
            do
            {
                waitForNewTask();
                try
                {
                    //noinspection ResultOfMethodCallIgnored
                    interrupted(); // reset interrupted status
                    // Clearing the status above matters because the sibling thread may have
                    // interrupted this one after a failure in an earlier task.
                    invoke();
                } catch (Exception e)
                {
                    DebugUtils.logException(e);
                }
                // Clearing and notifying under the monitor lets await return only after invoke has
                // finished, even if it threw.
                synchronized (monitor)
                {
                    readWriteTask = null;
                    monitor.notifyAll();
                }
            } while (true);
        }
    }

    public interface ReadWriteTask
    {
        void read();

        void write();
    }

    /**
     * Pair of long-lived threads running read and write concurrently; whichever side throws first
     * interrupts the other and records its exception, and later failures are dropped by
     * compareAndSet.
     */
    private static class LoadThreads
    {
        /**
         * Created when LoadThreads is first used, so the download threads exist only after the
         * first download call.
         */
        private static LoadThreads downloadThreads = new LoadThreads("download");
        private final ThreadImpl readThread;
        private final ThreadImpl writeThread;
        private final AtomicReference<Exception> lastError = new AtomicReference<Exception>();

        public LoadThreads(String name)
        {
            readThread = new ThreadImpl(name + "-read")
            {

                @Override
                protected void invoke()
                {
                    try
                    {
                        readWriteTask.read();
                    } catch (Exception toLog)
                    {
                        writeThread.interrupt();
                        lastError.compareAndSet(null, toLog);
                    }
                }
            };
            writeThread = new ThreadImpl(name + "-write")
            {
                @Override
                protected void invoke()
                {
                    try
                    {
                        readWriteTask.write();
                    } catch (Exception toLog)
                    {
                        readThread.interrupt();
                        lastError.compareAndSet(null, toLog);
                    }
                }
            };
        }

        /**
         * Runs read and write at once on two dedicated threads and blocks until both finish. Calls
         * from several threads at once are serialized here.
         */
        public synchronized void execute(ReadWriteTask readWriteTask)
        {
            // Clears any error from a previous call before starting both halves.
            lastError.set(null);
            readThread.execute(readWriteTask);
            writeThread.execute(readWriteTask);
            // Waiting on both ensures neither half still runs when the error is read or the next
            // call begins.
            readThread.await();
            writeThread.await();

            Exception exception = lastError.getAndSet(null);
            if (exception != null)
                throw LoadThreads.<RuntimeException>rethrow(exception);
        }

        // Rethrows the given exception unchanged without declaring it
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
        {
            // The cast is unchecked after erasure, so checked exceptions pass through; the
            // RuntimeException return type only lets callers write throw rethrow(...), it never
            // returns.
            throw (T) thrown;
        }

    }

    public static void download(ReadWriteTask readWriteTask)
    {
        // Blocks the caller until both halves finish; concurrent callers queue on
        // LoadThreads.execute.
        LoadThreads.downloadThreads.execute(readWriteTask);
    }


}
