/*
 * A cancellation flag for a load, shared between the caller and the loading code.
 */
package ru.pelraro.instantmessanger.imageloading;

/**
 * A handle to one load; once cleared, the load delivers nothing more. NONE stands for no load.
 */
public class LoadState {
    /**
     * NONE is one shared instance, so clearing it marks it cleared for every holder.
     */
    public static final LoadState NONE = new LoadState();
    /**
     * volatile, so a clear on one thread is seen by the loader on another.
     */
    private volatile boolean cleared;

    public void clear() {
        cleared = true;
    }

    public boolean isCleared() {
        return cleared;
    }
}
