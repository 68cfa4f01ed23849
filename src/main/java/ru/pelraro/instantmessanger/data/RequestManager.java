package ru.pelraro.instantmessanger.data;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import ru.pelraro.instantmessanger.HttpClientProvider;
import ru.pelraro.instantmessanger.dao.persist.store.StoreEvent;
import ru.pelraro.instantmessanger.modernui.store.PendingPack;
import ru.pelraro.instantmessanger.requests.Response;
import ru.pelraro.instantmessanger.requests.ResponseCallback;
import ru.pelraro.networking.store.StickersRequest;
import ru.pelraro.util.Logger;
import ru.pelraro.util.concurrency.ThreadPool;

/**
 * Runs the sticker store's requests on the network threads and tells their callbacks there; keeps
 * which packs have a purchase or uninstall under way.
 */
public class RequestManager {
    public final PackEvents packEvents = new PackEvents();

    /**
     * Builds the one HTTP client at start rather than on the first request.
     */
    public static void initialize() {
        HttpClientProvider.getClient();
    }

    public <T> void execute(final StickersRequest<T> request, final ResponseCallback<T> callback) {
        ThreadPool.getInstance().getNetworkThreads().execute(new Runnable() {
            @Override
            public void run() {
                Response<T> response;
                try {
                    response = request.executeSync();
                } catch (Exception e) {
                    Logger.debug("Store request failed {}: {}", request.url, e);
                    callback.onFailure();
                    return;
                }
                callback.onResponse(response);
            }
        });
    }

    public void cancel(PendingPack pack) {
        packEvents.removePending(pack);
    }

    /**
     * Packs whose last published event is PENDING.
     */
    public static final class PackEvents {
        private final Set<PendingPack> pending = ConcurrentHashMap.newKeySet();

        public void removePending(PendingPack pack) {
            pending.remove(pack);
        }

        public void publish(StoreEvent event) {
            if (event.type == StoreEvent.Type.PENDING) {
                pending.add(event.pack);
            } else {
                pending.remove(event.pack);
            }
        }
    }
}
