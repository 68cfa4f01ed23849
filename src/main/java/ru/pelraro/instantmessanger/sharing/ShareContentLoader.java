/*
 * load records a fresh Load per source, subscribes the caller and resolves the URI on a short-task
 * pool thread. It then posts the result through TaskExecutor so that Load.finish runs outside the
 * pool thread. reattach reuses the recorded Load, so a callback that arrives after completion gets
 * the stored outcome at once. Entries are never removed, and the source's equals decides which
 * loads are shared.
 */
package ru.pelraro.instantmessanger.sharing;

import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import ru.pelraro.event.listener.Subscription;
import ru.pelraro.toolkit.threads.TaskExecutor;
import ru.pelraro.util.ContentUris2;
import ru.pelraro.util.concurrency.ThreadPool;

/**
 * Readies shared content for another app off the main thread: a file in the app's media folder
 * is handed out as a {@link LocalMediaProvider} URI, other URIs as they are; no URI is an error.
 * The last load of each source is kept, so a restored screen hears its result again.
 */
public class ShareContentLoader {
    /**
     * Concurrent because the map is reached from any caller of load or reattach.
     */
    private final Map<ShareSource, Load> loads = new ConcurrentHashMap<>();

    public Subscription load(final ShareSource source, Callback callback) {
        final Load load = new Load();
        // Replaces any earlier Load for this source. Callbacks on the old one still get its
        // result, but reattach sees only the new one.
        loads.put(source, load);
        Subscription subscription = load.listen(callback);
        ThreadPool.getInstance().getShortTaskThreads().execute(new Runnable() {
            @Override
            public void run() {
                // A source that is not a UriShareSource resolves to null and so ends in onError.
                final Uri uri = source instanceof UriShareSource ? shareable(((UriShareSource) source).uri) : null;
                TaskExecutor.post(new Runnable() {
                    @Override
                    public void run() {
                        load.finish(uri);
                    }
                });
            }
        });
        return subscription;
    }

    public Subscription reattach(ShareSource source, Callback callback) {
        Load load = loads.get(source);
        // With nothing recorded for the source, a new load is started.
        return load == null ? load(source, callback) : load.listen(callback);
    }

    private static Uri shareable(Uri uri) {
        if (uri == null || !"file".equals(uri.getScheme())) {
            return uri;
        }
        try {
            // Canonical paths resolve ".." and links, so "media/../x" cannot pass the prefix test.
            // The added separator stops a sibling folder such as "media2" from matching.
            String media = new File(ContentUris2.getStorageDir(), "media").getCanonicalPath() + File.separator;
            String path = new File(uri.getPath()).getCanonicalPath();
            // A file at storage/media/img/a.jpg becomes the provider URI with "img/a.jpg" appended
            // as already-encoded text; files outside the folder keep their file URI.
            return path.startsWith(media) ? LocalMediaProvider.CONTENT_URI.buildUpon().appendEncodedPath(path.substring(media.length())).build() : uri;
        } catch (IOException e) {
            // If a path cannot be canonicalised the result is null, which callers see as onError.
            return null;
        }
    }

    public interface Callback {
        void onLoadStarted();

        void onError();

        void onSuccess(Uri uri);
    }

    /** One load and the callbacks waiting for it; used on the main thread. */
    private static final class Load {
        private final List<Callback> callbacks = new CopyOnWriteArrayList<>();
        /**
         * Plain fields, since listen and finish are meant to run on one thread.
         */
        private boolean done;
        private Uri uri;

        Subscription listen(final Callback callback) {
            // A finished load answers at once, without onLoadStarted and without storing the
            // callback.
            if (done) {
                deliver(callback);
            } else {
                callbacks.add(callback);
                callback.onLoadStarted();
            }
            // After finish the list is empty, so unregister then does nothing.
            return new Subscription() {
                @Override
                public void unregister() {
                    callbacks.remove(callback);
                }
            };
        }

        void finish(Uri uri) {
            this.uri = uri;
            done = true;
            // CopyOnWriteArrayList lets a callback unregister itself during delivery without
            // breaking the loop.
            for (Callback callback : callbacks) {
                deliver(callback);
            }
            // Callbacks that arrive later are answered from done and uri, so the list is no longer
            // needed.
            callbacks.clear();
        }

        private void deliver(Callback callback) {
            if (uri == null) {
                callback.onError();
            } else {
                callback.onSuccess(uri);
            }
        }
    }
}
