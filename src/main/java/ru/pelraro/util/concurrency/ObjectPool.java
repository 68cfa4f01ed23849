/*
 * Keeps up to maxSize reusable objects in a lock-free queue; get hands out a stored object or a
 * new one from create(), and put deactivates and stores an object unless the pool is full.
 */
package ru.pelraro.util.concurrency;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class ObjectPool<E>
{
    public interface ObjectDebugger<E>
    {
        void debug(E o);
    }

    private final Queue<E> queue = new ConcurrentLinkedQueue<E>();
    private final int max;
    private final AtomicInteger stored = new AtomicInteger();

    public ObjectPool(int maxSize)
    {
        max = maxSize;
    }

    public abstract E create();

    public void deactivate(E object)
    {
    }

    public void debugObjects(ObjectDebugger<E> debugger)
    {
        for (E o : queue)
            debugger.debug(o);
    }

    public final E get()
    {
        E rc = queue.poll();
        if (rc == null)
            return create();
        stored.decrementAndGet();
        return rc;
    }

    public final void put(E object)
    {
        // Reserves a slot first and gives it back when full; e.g. with max 2 and two stored, count
        // is 2, so the object is dropped.
        int count = stored.getAndIncrement();
        if (count < max)
        {
            deactivate(object);
            queue.add(object);
        }
        else
            stored.decrementAndGet();
    }

}
