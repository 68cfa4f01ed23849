/*
 * Wraps a listener in a dynamic proxy of its own interface, so notifiers on any thread reach it on
 * the main thread through TaskExecutor.
 */
package com.cyrevia.mobile.client.util;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import ru.pelraro.toolkit.threads.TaskExecutor;

/**
 * Listeners of UI code, called on the main thread whatever thread notifies them.
 */
public final class ListenerUtils {
    private ListenerUtils() {
    }

    /**
     * A listener of the interface that passes each call on to the given one on the main thread.
     */
    public static <T> T subscribe(Class<T> type, final T listener) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, final Method method, final Object[] args) throws Throwable {
                // Object's methods, such as equals and hashCode, run at once on the wrapped
                // listener, so the proxy still works in collections.
                if (method.getDeclaringClass() == Object.class) {
                    return method.invoke(listener, args);
                }
                // Interface calls are posted and return null right away, so the notifier never
                // waits for the listener and never sees its result.
                TaskExecutor.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            method.invoke(listener, args);
                        } catch (IllegalAccessException e) {
                            throw new IllegalStateException(e);
                        } catch (InvocationTargetException e) {
                            // The listener's own exception is rethrown on the main thread,
                            // wrapped, in place of the reflection wrapper.
                            throw new IllegalStateException(e.getCause());
                        }
                    }
                });
                return null;
            }
        }));
    }
}
