/*
 * Holds the listeners for image searches and the future of the running search. Events go out
 * through the dispatcher, which passes each call on to every listener.
 */
package com.cyrevia.mobile.controller.nis;

import java.util.List;
import java.util.concurrent.Future;

import ru.pelraro.event.listener.SimpleListenerSupport;

/**
 * Runs image searches one at a time and tells its listeners how they went.
 */
public class ImageSearchController {
    public final Listeners listeners = new Listeners();
    public Future<?> searchFuture;

    /** Hears of a search. */
    public interface Listener {
        void onStart();

        void onResults(List<String> urls);

        void onError();
    }

    /** The listeners with a dispatcher that calls them all. */
    public static final class Listeners extends SimpleListenerSupport<Listener> {
        Listeners() {
            super(Listener.class);
        }

        public Listener getDispatcher() {
            return notifier();
        }
    }

    /**
     * Tells every listener that the search failed.
     */
    public void notifyError() {
        listeners.getDispatcher().onError();
    }
}
