/*
 * Builds store URLs from a fixed base, a path and the device language, and makes the list
 * requests. It owns the answer cache that StickersRequest reads and fills. It also owns the
 * generation counter that invalidateCache bumps, so a fetch started before an invalidation never
 * refills the cache.
 */
package ru.pelraro.networking.store;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import ru.pelraro.instantmessanger.dao.persist.store.ShortListAnswer;
import ru.pelraro.instantmessanger.dao.persist.store.ShowcaseAnswer;
import ru.pelraro.toolkit.Util;

/**
 * URLs and requests of the sticker store API.
 */
public final class StoreApi {
    private static final String BASE_URL = "https://store.cyrevia.com/";
    /**
     * Keys are full URLs, with language and account parameters included, so each language and
     * account set has its own entry.
     */
    static final Map<String, Object> cache = new ConcurrentHashMap<String, Object>();
    /** Counts the invalidations, so that an answer fetched before one is not cached after it. */
    static volatile int generation;

    private StoreApi() {}

    /**
     * query is appended as is, so it starts with '&' when not empty.
     */
    public static String buildUrl(String path, String query) {
        // Example: path "store/showcase", language "en" and query "&uin=1" give the base followed
        // by "store/showcase?lang=en&uin=1".
        return BASE_URL + path + "?lang=" + Util.encode(Util.getLanguage()) + query;
    }

    public static StickersRequest<ShortListAnswer> shortListRequest() {
        return new StickersRequest<ShortListAnswer>(buildUrl("openstore/shortlist", ""), ShortListAnswer.class);
    }

    public static StickersRequest<ShowcaseAnswer> showcaseRequest(String uin) {
        return new StickersRequest<ShowcaseAnswer>(buildUrl("store/showcase", new StoreRequestBuilder(uin).build()), ShowcaseAnswer.class);
    }

    /**
     * Drops the cached store lists after a purchase state changed.
     */
    public static void invalidateCache() {
        synchronized (cache) {
            // Bumped before the clear, both under the lock that StickersRequest takes to put.
            generation++;
            cache.clear();
        }
    }
}
