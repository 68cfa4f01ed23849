/*
 * Keeps listeners of interface type L and builds one dynamic proxy of L; each call on the proxy is
 * replayed on every listener.
 */
package ru.pelraro.event.listener;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * ListenerSupport whose notifier is a proxy of the listener interface; calls reach the listeners
 * in the order they were added, on the calling thread.
 */
public class SimpleListenerSupport<L> implements ListenerSupport<L> {
    /**
     * The copy-on-write list lets a listener add or remove listeners during a notification. The
     * loop runs over the list as it was when the call began.
     */
    private final List<L> listeners = new CopyOnWriteArrayList<L>();
    private final L notifier;

    public SimpleListenerSupport(Class<L> type) {
        notifier = type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                // equals, hashCode and toString on the proxy are answered by this support object,
                // so the proxy can be compared or printed without reaching any listener.
                if (method.getDeclaringClass() == Object.class)
                    return method.invoke(SimpleListenerSupport.this, args);
                for (L listener : listeners) {
                    try {
                        method.invoke(listener, args);
                    } catch (InvocationTargetException e) {
                        // The listener's own exception is rethrown rather than the reflection
                        // wrapper, and the listeners after it are not called.
                        throw e.getCause();
                    }
                }
                // Any value a listener returns is discarded.
                return null;
            }
        }));
    }

    @Override
    public L notifier() {
        return notifier;
    }

    @Override
    public Subscription addListener(final L listener) {
        listeners.add(listener);
        return new Subscription() {
            @Override
            public void unregister() {
                // Removal goes by equals and drops the first match, so a listener added twice
                // needs two removals.
                removeListener(listener);
            }
        };
    }

    @Override
    public void removeListener(L listener) {
        listeners.remove(listener);
    }
}
