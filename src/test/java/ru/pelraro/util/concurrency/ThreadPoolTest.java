/*
 * Checks how ThreadPool's named executors order and place work, and how its scheduled and sparse
 * executors time it. A blocker Runnable held on a latch keeps a pool busy so later submissions
 * queue, and opening the latch lets the queue's order show in a synchronized log. logged() records
 * a task's name with its thread's name, so tests can see which pool ran it. drain waits for
 * earlier work by queueing a lowest-priority task and awaiting its latch.
 */
package ru.pelraro.util.concurrency;

import org.androidannotations.api.BackgroundExecutor;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The thread pools and sparse executors, after the app's start has bound AndroidAnnotations.
 */
@RunWith(RobolectricTestRunner.class)
public class ThreadPoolTest {
    /**
     * Pool threads append here concurrently, so the list is synchronized.
     */
    private final List<String> log = Collections.synchronizedList(new ArrayList<String>());

    /**
     * Records "name@thread", for example "a@Storage-thread-1", so the thread that ran the task can
     * be checked.
     */
    private Runnable logged(final String name) {
        return () -> log.add(name + "@" + Thread.currentThread().getName());
    }

    /** Waits for what was queued before, in the priority pool too. */
    private void drain(ExecutorService executor) throws Exception {
        final CountDownLatch done = new CountDownLatch(1);
        // Integer.MAX_VALUE sorts after every other priority, so in the priority pool this task
        // runs last. In a first-come pool it runs after whatever was queued before it.
        executor.execute(new Task() {
            @Override
            public int getPriority() {
                return Integer.MAX_VALUE;
            }

            @Override
            protected void onExecuteBackground() {
                done.countDown();
            }
        });
        // Fails instead of hanging if the pool never gets to the task within five seconds.
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }

    @Test
    public void namedPoolsKeepTheirOrderAndSerialTasksReachTheirPool() throws Exception {
        ThreadPool pool = ThreadPool.getInstance();
        // The blocker keeps one thread of each pool busy until the gate opens, so every task
        // submitted after it waits in the queue together.
        final CountDownLatch gate = new CountDownLatch(1);
        Runnable blocker = () -> {
            try {
                gate.await();
            } catch (InterruptedException ignored) {
            }
        };
        pool.getDatabaseTasksThread().execute(blocker);
        // Priority 5 is queued before 1, and the plain Runnable dao0 comes last. The expected log
        // dao0, dao1, dao5 shows that the queue sorts by priority and not by arrival.
        for (final int priority : new int[]{5, 1}) {
            pool.getDatabaseTasksThread().execute(new Task() {
                @Override
                public int getPriority() {
                    return priority;
                }

                @Override
                protected void onExecuteBackground() {
                    log.add("dao" + priority);
                }
            });
        }
        pool.getDatabaseTasksThread().execute(() -> log.add("dao0"));
        final List<String> uncache = Collections.synchronizedList(new ArrayList<String>());
        final CountDownLatch uncached = new CountDownLatch(2);
        pool.getUncacheThreads().execute(blocker);
        // "old" is queued before "new", yet the expected order is new then old, so the uncache
        // pool takes its newest task first.
        pool.getUncacheThreads().execute(() -> { uncache.add("old"); uncached.countDown(); });
        pool.getUncacheThreads().execute(() -> { uncache.add("new"); uncached.countDown(); });
        // One countDown releases both blockers, the database pool's and the uncache pool's.
        gate.countDown();
        drain(pool.getDatabaseTasksThread());
        assertTrue(uncached.await(5, TimeUnit.SECONDS));
        assertEquals(Arrays.asList("dao0", "dao1", "dao5"), log);
        assertEquals(Arrays.asList("new", "old"), uncache);

        log.clear();
        pool.getStorageTasksThread().execute(logged("a"));
        pool.getStorageTasksThread().execute(logged("b"));
        drain(pool.getStorageTasksThread());
        assertTrue(log.toString(), log.get(0).startsWith("a@Storage-thread-"));
        // The second entry must equal the first with only the name changed, which proves both
        // tasks ran on the same storage thread.
        assertEquals(log.get(0).replace("a@", "b@"), log.get(1));

        log.clear();
        final CountDownLatch ran = new CountDownLatch(2);
        // The NETWORK serial must land on a thread named Network-thread-, while any other serial
        // runs on a default "pool-" thread.
        BackgroundExecutor.execute(() -> { logged("net").run(); ran.countDown(); }, "id", BackgroundSerial.NETWORK);
        BackgroundExecutor.execute(() -> { logged("other").run(); ran.countDown(); }, "id", "other");
        assertTrue(ran.await(5, TimeUnit.SECONDS));
        // The two tasks run concurrently in no fixed order; sorting puts "net@…" before "other@…"
        // so each can be checked by position.
        Collections.sort(log);
        assertTrue(log.toString(), log.get(0).startsWith("net@Network-thread-"));
        assertTrue(log.toString(), log.get(1).startsWith("other@pool-"));
    }

    @Test
    public void scheduledTaskRunsAndACancelledOneDoesNot() throws Exception {
        ThreadPool pool = ThreadPool.getInstance();
        final CountDownLatch ran = new CountDownLatch(1);
        pool.scheduleTask(ran::countDown, 50);
        Runnable cancelled = logged("cancelled");
        // The task scheduled for 100 ms is cancelled before it is due, so cancelScheduledTask
        // reports success. The 200 ms sleep then passes its due time to prove it never runs.
        pool.scheduleTask(cancelled, 100);
        assertTrue(pool.cancelScheduledTask(cancelled));
        assertTrue(ran.await(5, TimeUnit.SECONDS));
        Thread.sleep(200);
        assertTrue(log.isEmpty());
    }

    @Test
    public void sparseExecutorsFoldRepeatedRequestsIntoOneRunPerDelay() throws Exception {
        final AtomicInteger background = new AtomicInteger();
        BackgroundSparseExecutor sparse = ThreadPool.createBackgroundSparseExecutor(100, background::incrementAndGet);
        // The first request is accepted. Requests made while a run is still pending return false
        // and are folded into it, so three requests give two runs within 500 ms.
        assertTrue(sparse.execute());
        assertFalse(sparse.execute());
        assertFalse(sparse.execute());
        Thread.sleep(500);
        assertEquals(2, background.get());
        sparse.dismiss();
        // After dismiss the executor turns every request away.
        assertFalse(sparse.execute());

        final AtomicInteger ui = new AtomicInteger();
        UiSparseExecutor uiSparse = ThreadPool.createUiSparseExecutor(100, ui::incrementAndGet);
        // The first request runs at once on the main thread, so the count is already 1. The two
        // repeats fold into a single run 100 ms later on the looper's clock. Idling a further
        // second adds nothing, because no new request was made.
        uiSparse.execute();
        uiSparse.execute();
        uiSparse.execute();
        assertEquals(1, ui.get());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(2, ui.get());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(2, ui.get());
    }
}
