/*
 * Wraps a call as a Callable that also reports its method name, owner and arguments, so generated
 * code can hand it to the main thread. run wraps the call in a FutureTask, passes it to
 * TaskExecutor.runOnUiAndWait and returns what that call gives back.
 */
package ru.pelraro.util;

import java.lang.annotation.Annotation;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import ru.pelraro.toolkit.threads.TaskExecutor;

/**
 * A generated subclass's call to its base method that must run on the main thread. Besides the
 * call it describes the method: its argument count, each argument's name and value, and its annotation.
 */
public abstract class UiThread implements Callable<Object> {
    public final String method;
    public final String owner;

    protected UiThread(String method, String owner) {
        this.method = method;
        this.owner = owner;
    }

    public abstract int getArgumentCount();

    public abstract Annotation getAnnotation();

    public abstract String getArgumentName(int index);

    public abstract Object getArgumentValue(int index);

    /** Runs the call on the main thread: at once there, else posted and awaited. */
    public static Object run(UiThread call) {
        // The FutureTask captures either the result of call() or the exception it throws.
        return TaskExecutor.runOnUiAndWait(new FutureTask<Object>(call));
    }
}
