/*
 * Fetches a store URL on the calling thread, parses the JSON with Gson into the answer class and
 * wraps it in a Response. Cached requests first look in the shared StoreApi cache, keyed by URL.
 * They store a fresh answer only if no invalidation happened while it was being fetched.
 */
package ru.pelraro.networking.store;

import com.google.gson.Gson;

import java.io.IOException;

import ru.pelraro.instantmessanger.HttpClientProvider;
import ru.pelraro.instantmessanger.requests.Response;

/**
 * A GET of the sticker store parsed into an answer class. List answers are kept in the store
 * cache until StoreApi.invalidateCache.
 */
public class StickersRequest<T> {
    private static final Gson GSON = new Gson();
    public final String url;
    private final Class<T> answerClass;
    private final boolean cached;

    public StickersRequest(String url, Class<T> answerClass) {
        this(url, answerClass, true);
    }

    StickersRequest(String url, Class<T> answerClass, boolean cached) {
        this.url = url;
        this.answerClass = answerClass;
        this.cached = cached;
    }

    /**
     * Runs on the calling thread; a transport or HTTP error throws.
     */
    public Response<T> executeSync() throws IOException {
        Object answer = cached ? StoreApi.cache.get(url) : null;
        // Read before the fetch, so an invalidateCache during the download changes the generation
        // and the old answer is not stored.
        int generation = StoreApi.generation;
        if (answer == null) {
            answer = GSON.fromJson(HttpClientProvider.fetchString(url), answerClass);
            // Gson gives null for an empty body, so that case fails instead of being cached.
            if (answer == null) {
                throw new IOException("Empty answer: " + url);
            }
            // Locked on the same map as invalidateCache, so the generation check and the put
            // cannot interleave with a clear.
            synchronized (StoreApi.cache) {
                if (cached && generation == StoreApi.generation) {
                    StoreApi.cache.put(url, answer);
                }
            }
        }
        return new Response<T>(answerClass.cast(answer));
    }
}
