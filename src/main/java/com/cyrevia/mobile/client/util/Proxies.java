/*
 * Makes do-nothing implementations of an interface through a dynamic proxy whose every call
 * returns null, except equals and hashCode.
 */
package com.cyrevia.mobile.client.util;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Proxies of listener interfaces.
 */
public final class Proxies {
    private Proxies() {
    }

    /** An implementation of the interface whose void methods do nothing. */
    public static <T> T empty(Class<T> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) {
                if (method.getDeclaringClass() == Object.class && "equals".equals(method.getName())) {
                    // Identity equality with an identity hash keeps each proxy distinct, so it can
                    // be a map key or an entry in a listener list.
                    return proxy == args[0];
                }
                if (method.getDeclaringClass() == Object.class && "hashCode".equals(method.getName())) {
                    return System.identityHashCode(proxy);
                }
                return null;
            }
        }));
    }
}
