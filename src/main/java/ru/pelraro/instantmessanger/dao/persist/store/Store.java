/*
 * Keeps the sticker store's local state and runs its network actions: buying and removing packs,
 * merging showcase and short-list pack ids, looking up sticker sizes, building sticker URLs and
 * preloading sticker files in the background. All durable state sits in one StoreData object.
 * Mutators change or replace it under the Store's lock and then persist it through save(), while
 * some readers use the volatile reference without locking. Buying and removing track in-flight
 * packs in pendingPacks and post a PENDING event, then INSTALLED, UNINSTALLED or ERROR. Preloading
 * fetches the content list, queues icon and preview URLs, and downloads them one at a time on a
 * private single-thread scheduler.
 */
package ru.pelraro.instantmessanger.dao.persist.store;

import android.content.Context;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;

import com.google.gson.annotations.SerializedName;
import com.cyrevia.mobile.client.features.Feature;
import com.cyrevia.mobile.controller.network.NetworkMonitor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import okhttp3.Request;

import ru.pelraro.core.AppComponents;
import ru.pelraro.instantmessanger.App;
import ru.pelraro.instantmessanger.HttpClientProvider;
import ru.pelraro.instantmessanger.IMMessage;
import ru.pelraro.instantmessanger.StickerDescription;
import ru.pelraro.instantmessanger.dao.PersistTask;
import ru.pelraro.instantmessanger.dao.persist.task.AbstractPersistentObject;
import ru.pelraro.instantmessanger.icq.ICQProfile;
import ru.pelraro.instantmessanger.imageloading.ImageOptions;
import ru.pelraro.instantmessanger.imageloading.glide.GlideTargets.BitmapFuture;
import ru.pelraro.instantmessanger.modernui.store.PendingPack;
import ru.pelraro.instantmessanger.requests.FileCache;
import ru.pelraro.instantmessanger.requests.Response;
import ru.pelraro.instantmessanger.requests.ResponseCallback;
import ru.pelraro.instantmessanger.scheduling.Scheduler;
import ru.pelraro.networking.store.DeletePurchaseRequest;
import ru.pelraro.networking.store.FreeBuyRequest;
import ru.pelraro.networking.store.StickersRequest;
import ru.pelraro.networking.store.StoreApi;
import ru.pelraro.networking.store.StoreRequestBuilder;
import ru.pelraro.toolkit.threads.TaskExecutor;
import ru.pelraro.util.AndroidUtils;
import ru.pelraro.util.ContentUris2;
import ru.pelraro.util.DebugUtils;
import ru.pelraro.util.Gsonable;
import ru.pelraro.util.Logger;
import ru.pelraro.util.concurrency.ThreadPool;

public class Store {
    /**
     * Triggered by network changes. It starts a preload only while the large-sticker preload flag
     * is unset, so once that flag is written, network changes no longer start preloads.
     */
    private final Runnable autoUpdateTask = new Runnable() {
        @Override
        public final void run() {
            if (!App.getPrefs().isStickerPreloaded(true)) {
                schedulePreload();
            }
        }
    };
    /**
     * The whole object is swapped by updateStickers and clear, so volatile lets unlocked readers
     * such as hasPack and getStickerSize see the newest reference.
     */
    volatile StoreData storeData = new StoreData();
    /**
     * Guarded by this Store's lock. Duplicate detection in buyPack and uninstallPack relies on
     * PendingPack's equals and hashCode.
     */
    private Set<PendingPack> pendingPacks = new HashSet<>();
    /**
     * Read by preloadFiles when it marks flags: when true, the large flag is written along with
     * the previews flag.
     */
    private volatile boolean preloadLarge;
    private final Runnable preloadTask = new Runnable() {
        @Override
        public final void run() {
            // With no stored time the default is 0, so the interval spans the whole epoch and the
            // first run is never skipped as recent.
            long interval = System.currentTimeMillis() - App.getPrefs().getLong("STICKER_UPDATED_TIME", 0);
            // Counts as mobile only on cellular without Wi-Fi, and the result selects which
            // preloaded flag is read next.
            boolean isMobileNetwork = !AppComponents.networkMonitor.isWifi() && AppComponents.networkMonitor.isCellular();
            // On Wi-Fi this reads the large-sticker flag, and on cellular it reads the previews
            // flag.
            boolean preloadedAll = App.getPrefs().isStickerPreloaded(!isMobileNetwork);

            Logger.debug("---- Stickers preload ----");
            Logger.debug("Interval: {} ({}), {} {} marked as preloaded. Now 3G: {}, Wifi: {}", interval, interval < DateUtils.DAY_IN_MILLIS ? "< 1d" : "> 1d", isMobileNetwork ? "PREVIEWS" : "LARGE stickers", preloadedAll ? "WERE" : "WERE NOT", isMobileNetwork, AppComponents.networkMonitor.isWifiAvailable());

            // A run is skipped only within a day of the last mark, and then only on mobile or when
            // the flag just read is set. Example: on Wi-Fi, two hours after the last mark with
            // large stickers unmarked, the preload still runs; on mobile, two hours after, it is
            // skipped.
            if (interval < DateUtils.DAY_IN_MILLIS && (isMobileNetwork || preloadedAll)) {
                Logger.debug("Skip preload");
                return;
            }
            Logger.debug("Preload started");
            StickersRequest stickersRequest = new StickersRequest(StoreApi.buildUrl("openstore/contentlist", ""), StickersAnswer.class);
            App.getRequestManager().execute(stickersRequest, new ResponseCallback<StickersAnswer>() {
                @Override
                public final void onFailure() {
                    // A failed content-list request reruns the whole preload task after five
                    // seconds.
                    Scheduler.instance().schedule(scheduler, preloadTask, 5000L);
                }

                @Override
                public final void onResponse(Response<StickersAnswer> response) {
                    // Moves the work onto the private scheduler, so the queue and every
                    // preloadFiles step run on that single thread.
                    scheduler.execute(new Runnable() {
                        @Override
                        public final void run() {
                            StickersAnswer result = response.result;
                            Queue<String> queue = new LinkedList<>();

                            List<StickerPack> stickerPacks = result.stickers.sets;
                            boolean wifiAvailable = AppComponents.networkMonitor.isWifiAvailable();
                            preloadLarge = false;
                            Logger.debug("Preload large stickers now: {}, because Wifi is {} and preload of LARGE stickers {} done before", preloadLarge, wifiAvailable ? "ON" : "OFF", App.getPrefs().isStickerPreloaded(true) ? "WAS" : "WAS NOT");
                            for (StickerPack pack : stickerPacks) {
                                // Only purchased or free packs are preloaded; others are skipped
                                // entirely.
                                if (!pack.purchased && !pack.isFree()) {
                                    continue;
                                }
                                // For each pack, the picker icon comes first, then one preview URL
                                // per sticker. Large sticker URLs are not queued here.
                                if (pack.sticker_picker_icon != null) {
                                    queue.offer(pack.sticker_picker_icon);
                                }
                                for (Sticker sticker : pack.content) {
                                    queue.offer(getStickerPreviewUrl(pack.id, sticker.id));
                                }
                            }
                            preloadFiles(queue);
                        }
                    });
                }

                @Override
                public final void onCancel() {

                }
            });
        }
    };
    /**
     * The single thread serialises all preload steps; retries and the 100 ms follow-ups are posted
     * here too.
     */
    ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();

    public Store() {
        AppComponents.networkMonitor.addListener(new NetworkMonitor.Listener() {
            @Override
            public final void onNetworkChanged(boolean onWiFi) {
                if (AppComponents.networkMonitor.isAutoPreloadEnabled()) {
                    // Cancelling before rescheduling collapses a burst of network changes into one
                    // run 15 s after the last one.
                    TaskExecutor.cancel(autoUpdateTask);
                    TaskExecutor.scheduleDelayed(autoUpdateTask, 15000L);
                }
            }
        });
        // Persisted data is loaded on the database thread and is not available when the
        // constructor returns. Until then, storeData holds defaults.
        ThreadPool.getInstance().getDatabaseTasksThread().execute(new Runnable() {
            @Override
            public void run() {
                StoreData data = PersistLayer.getInstance().load(StoreData.class);
                // If nothing was persisted, the defaults already in storeData stay.
                synchronized (Store.this) {
                    if (data != null) {
                        storeData = data;
                    }
                }
                // The first short-list refresh runs synchronously right after loading, so the
                // merge builds on the loaded showcase set. Later runs come from the Scheduler.
                new ShortListUpdater(Store.this).run();
            }
        });
    }

    /**
     * Handles one URL per call. Cached entries at the head are dropped, the first uncached one is
     * downloaded to a temp file and moved into the file cache, and the next call is scheduled. An
     * empty queue ends the chain. A download failure retries the same URL after 5 s. Any other I/O
     * error is reported and ends preloading, with the queue left as it was.
     */
    private void preloadFiles(final Queue<String> queue) {
        FileCache fileCache = App.getInstance().storage.fileCache;
        Logger.debug("Preloading Left: {}", queue.size());
        String url;
        // skip entries that are already cached
        while (true) {
            String suggestedUrl = queue.peek();
            if (suggestedUrl == null) {
                url = null;
                break;
            }
            // The cache key is the normalized URL, while the download below uses the raw queued
            // string.
            url = AndroidUtils.normalizeSpaces(suggestedUrl);
            if (!fileCache.fileFor(url).exists()) {
                break;
            }
            queue.remove();
        }
        if (url == null) {
            return;
        }
        // The head was not removed by the loop, so this is the same entry whose normalized form is
        // in url.
        String sourceUrl = queue.peek();
        File temporary = null;
        try {
            // The temp name comes from the URL's hash inside the app's private temp directory. The
            // delete-then-create steps below make sure the file starts out new and empty.
            temporary = File.createTempFile(String.valueOf(sourceUrl.hashCode()), "_preloading.tmp", App.getInstance().getDir("temp", Context.MODE_PRIVATE));
            if (temporary.exists() && !temporary.delete()) {
                throw new IOException("Can't delete temporary file");
            }
            if (!temporary.createNewFile()) {
                throw new IOException("Can't create temporary file");
            }
            try {
                Request request = new Request.Builder().method("GET", null).url(sourceUrl).build();
                okhttp3.Response response = HttpClientProvider.getClient().newCall(request).execute();
                FileOutputStream stream = null;
                try {
                    stream = new FileOutputStream(temporary);
                    AndroidUtils.copyStream(response.body().byteStream(), stream);
                } finally {
                    // Both the response body and the file stream are closed even when copying
                    // throws; a copy failure then goes to the retry branch below.
                    AndroidUtils.closeQuietly(response.body());
                    AndroidUtils.closeQuietly(stream);
                }
            } catch (IOException e) {
                // download failed: retry the same queue later
                Scheduler.instance().schedule(scheduler, new Runnable() {
                    @Override
                    public final void run() {
                        scheduler.execute(new Runnable() {
                            @Override
                            public final void run() {
                                preloadFiles(queue);
                            }
                        });
                    }
                }, 5000L);
                return;
            }
            File newFile = fileCache.fileFor(url);
            // If the cache file cannot be created at its path, the item aborts with an
            // IOException. Otherwise the placeholder is deleted so the move has a free target.
            if (!newFile.exists() && !newFile.createNewFile()) {
                throw new IOException("Can't create newFile: " + newFile.getAbsolutePath());
            }
            newFile.delete();
            ContentUris2.move(temporary, newFile);
            // Success of the move is judged only by the target existing afterwards.
            if (!newFile.exists()) {
                throw new IOException("Can't move temporary file, name: " + url + ", file: " + temporary.getAbsolutePath() + ", new name: " + newFile.getAbsolutePath() + ", file exists: " + temporary.exists());
            }
            if (AppComponents.featureSupport.isEnabled(Feature.AVATARS)) {
                Logger.debug("Preloading {} renamed: {}", url, new File(url).exists());
            }
        } catch (IOException e) {
            DebugUtils.report(e);
            return;
        } finally {
            if (temporary != null && temporary.exists()) {
                Logger.debug("Preloading: temp file was deleted: {}", temporary.delete());
            }
        }
        // Advances only after a file has actually been stored in the cache.
        queue.remove();
        // Successive downloads are spaced 100 ms apart.
        scheduler.schedule(new Runnable() {
            @Override
            public final void run() {
                preloadFiles(queue);
            }
        }, 100L, TimeUnit.MILLISECONDS);
        // The flags and the timestamp are written after every successful file, not at the end of
        // the queue. A preload cut off halfway still counts as done, and the time reflects the
        // last stored file.
        Logger.debug("Mark PREVIEWS {} as preloaded", preloadLarge ? "and LARGE" : "only");
        boolean large = preloadLarge;
        Editor editor = App.getPrefs().edit();
        editor.putLong("STICKER_UPDATED_TIME", System.currentTimeMillis());
        editor.putBoolean("STICKER_PRELOADED_PREVIEWS", true);
        if (large) {
            editor.putBoolean("STICKER_PRELOADED_LARGE", true);
        }
        editor.apply();
    }

    /**
     * Unions the showcase ids with the answer's top items on a copy and swaps the copy in, so the
     * old set is never changed in place. It then clears the new-packs flag.
     */
    public final void applyShowcase(ShowcaseAnswer answer) {
        synchronized (this) {
            Set<Integer> packs = new HashSet<>(storeData.showcasePacks);
            for (ItemData pack : answer.data.top) {
                packs.add(pack.id);
            }
            storeData.showcasePacks = packs;
            save();
            App.getPrefs().setHasNewPacks(false);
        }
    }

    /**
     * Unions the answer's map values into the showcase ids. New-packs and cache invalidation fire
     * only when the set grew: for example, {1,2} plus values {2,3} grows from 2 to 3. Null data
     * leaves everything unchanged and saves nothing.
     */
    void mergeShortList(ShortListAnswer answer) {
        synchronized (this) {
            Set<Integer> packs = new HashSet<>(storeData.showcasePacks);
            int oldSize = packs.size();
            if (answer.data != null) {
                packs.addAll(answer.data.values());
                if (packs.size() != oldSize) {
                    App.getPrefs().setHasNewPacks(true);
                    StoreApi.invalidateCache();
                }
                storeData.showcasePacks = packs;
                save();
            }
        }
    }

    /**
     * Rebuilds pack ids and sticker sizes from the answer and keeps only the showcase and deleted
     * sets from the old data. Without base_url, the new data keeps StoreData's default base URL,
     * not the previous one.
     */
    public final void updateStickers(StickersAnswer answer, String url) {
        synchronized (this) {
            StoreData newData = new StoreData();
            newData.showcasePacks = storeData.showcasePacks;
            newData.deletedPacks = storeData.deletedPacks;
            if (answer.base_url != null) {
                newData.baseUrl = answer.base_url;
            }
            for (StickerPack pack : answer.stickers.sets) {
                newData.packs.add(pack.id);
                for (Sticker sticker : pack.content) {
                    // A non-positive width is only reported; the size is stored anyway.
                    if (sticker.size.w <= 0) {
                        DebugUtils.report(new IllegalArgumentException("wrong width pack " + pack.id, new RuntimeException("url = " + url + " stickerId=" + sticker.id + " width= " + sticker.size.w + " height= " + sticker.size.h)));
                    }
                    // A repeated pack and sticker pair overwrites the earlier size.
                    newData.stickers.put(new StickerDescriptor(pack.id, sticker.id), sticker.size);
                }
            }
            storeData = newData;
            save();
        }
    }

    /**
     * Starts a free purchase. A pack already pending is reported and ignored. Otherwise it is
     * marked pending, the request is sent for all known profiles, and PENDING is posted. The
     * callbacks take this lock again through reportPackError and reportPurchaseResult.
     */
    public final void buyPack(final ICQProfile profile, final ItemData itemData) {
        synchronized (this) {
            // The pending key for buying uses store_id, while uninstallPack keys on the numeric
            // id.
            final PendingPack pendingPack = new PendingPack(profile, itemData.store_id, itemData);
            if (isPending(pendingPack)) {
                DebugUtils.report(new RuntimeException("This pack is already pending"));
                return;
            }
            pendingPacks.add(pendingPack);
            // The builder starts from the acting profile's uin and then adds every known profile's
            // uin.
            StoreRequestBuilder builder = new StoreRequestBuilder(profile.uin);
            for (ICQProfile p : AppComponents.profileController.profiles) {
                builder.addProfile(p.uin);
            }
            App.getRequestManager().execute(new FreeBuyRequest(builder.build(), "store/freebuy", "&product=" + pendingPack.productId, SimpleAnswer.class), new ResponseCallback<SimpleAnswer>() {
                @Override
                public final void onFailure() {
                    // Reason 0 marks a transport failure, as opposed to an HTTP-style status from
                    // the server.
                    reportPackError(pendingPack, 0);
                }

                @Override
                public final void onResponse(Response<SimpleAnswer> response) {
                    // Only success installs: 409 (already bought), 402 (not paid) or any other
                    // status outside 2xx is an error.
                    if (response.result.status < 200 || response.result.status >= 300) {
                        reportPackError(pendingPack, response.result.status);
                    } else {
                        reportPurchaseResult(pendingPack, true);
                    }
                }

                @Override
                public final void onCancel() {
                    App.getRequestManager().cancel(pendingPack);
                }
            });
            App.getEventBus().post(new StoreEvent(pendingPack, StoreEvent.Type.PENDING));
        }
    }

    /**
     * Ends a pending operation with an error. It drops the pack from pendingPacks and from the
     * request manager's pending pack events, invalidates the store cache, and posts ERROR carrying
     * the reason.
     */
    private void reportPackError(PendingPack pendingPack, int reason) {
        synchronized (this) {
            pendingPacks.remove(pendingPack);
            StoreApi.invalidateCache();

            StoreEvent event = new StoreEvent(pendingPack, StoreEvent.Type.ERROR,reason);
            App.getRequestManager().packEvents.removePending(pendingPack);
            App.getEventBus().post(event);
        }
    }

    /**
     * Ends a pending operation successfully. It sets the item's purchased flag to success, so an
     * uninstall leaves false, and emits INSTALLED or UNINSTALLED both to packEvents and to the
     * event bus.
     */
    private void reportPurchaseResult(PendingPack pendingPack, boolean success) {
        synchronized (this) {
            pendingPacks.remove(pendingPack);
            StoreApi.invalidateCache();
            if (pendingPack.itemData != null) {
                pendingPack.itemData.purchased = success;
            }
            StoreEvent event = new StoreEvent(pendingPack, success ? StoreEvent.Type.INSTALLED : StoreEvent.Type.UNINSTALLED);
            App.getRequestManager().packEvents.publish(event);
            App.getEventBus().post(event);
        }
    }

    private String getHttpsBaseUrl() {
        String baseUrl = this.storeData.baseUrl;
        if (baseUrl.startsWith("http:")) {
            baseUrl = "https:" + baseUrl.substring("http:".length());
            this.storeData.baseUrl = baseUrl;
        }
        return baseUrl;
    }

    /**
     * Low and medium density map to "small" and high to "medium". Every other density, including
     * xhdpi and above, maps to "large".
     */
    public static String getDensityBucket() {
        switch (App.getInstance().getResources().getDisplayMetrics().densityDpi) {
            case DisplayMetrics.DENSITY_LOW:
            case DisplayMetrics.DENSITY_MEDIUM:
                return "small";
            case DisplayMetrics.DENSITY_HIGH:
                return "medium";
            default:
                return "large";
        }
    }

    /**
     * Removes a purchased pack, following the same pending and event flow as buyPack, but keyed on
     * the numeric id. Only status 200 counts as success, while buyPack accepts any 2xx status.
     */
    public final void uninstallPack(final ICQProfile profile, final ItemData itemData) {
        synchronized (this) {
            final PendingPack pendingPack = new PendingPack(profile, String.valueOf(itemData.id), itemData);
            if (isPending(pendingPack)) {
                DebugUtils.report(new RuntimeException("This pack is already pending"));
                return;
            }
            pendingPacks.add(pendingPack);
            StoreRequestBuilder builder = new StoreRequestBuilder(profile.uin);
            for (ICQProfile p : AppComponents.profileController.profiles) {
                builder.addProfile(p.uin);
            }
            App.getRequestManager().execute(new DeletePurchaseRequest(builder.build(), "store/deletepurchase", "&product_id=" + itemData.id, SimpleAnswer.class), new ResponseCallback<SimpleAnswer>() {
                @Override
                public final void onFailure() {
                    reportPackError(pendingPack, 0);
                }

                @Override
                public final void onResponse(Response<SimpleAnswer> response) {
                    if (response.result.status == 200) {
                        // Recorded before the result is reported, so isPackDeleted is already true
                        // when UNINSTALLED listeners run.
                        addDeletedPack(itemData.id);
                        reportPurchaseResult(pendingPack, false);
                    } else {
                        reportPackError(pendingPack, response.result.status);
                    }
                }

                @Override
                public final void onCancel() {
                    App.getRequestManager().cancel(pendingPack);
                }
            });
            App.getEventBus().post(new StoreEvent(pendingPack, StoreEvent.Type.PENDING));
        }
    }

    /**
     * Saves only when the id was not already present; a duplicate id causes no write.
     */
    private void addDeletedPack(int id) {
        synchronized (this) {
            if (storeData.deletedPacks.add(id)) {
                save();
            }
        }
    }

    public final boolean isPending(PendingPack pack) {
        synchronized (this) {
            return pendingPacks.contains(pack);
        }
    }

    /**
     * Reads without the lock, relying on the volatile storeData reference.
     */
    public final boolean hasPack(int id) {
        return storeData.packs.contains(id);
    }

    public final boolean isPackDeleted(int id) {
        synchronized (this) {
            return storeData.deletedPacks.contains(id);
        }
    }

    /**
     * A sticker without a known size gets a 160 dp square; known sizes are scaled for the screen
     * density.
     */
    public final Size getStickerSize(int packId, int stickerId) {
        Size size = storeData.stickers.get(new StickerDescriptor(packId, stickerId));
        if (size == null) {
            return new Size(AndroidUtils.dpToPx(160), AndroidUtils.dpToPx(160));
        }
        return new Size(scaleForDensity(size.w), scaleForDensity(size.h));
    }

    /**
     * Low density scales by 120/160, so 160 becomes 120. Medium, high and xhigh density keep the
     * width as is. Others use densityDpi/320, so 100 at 480 dpi becomes 150. Integer division
     * truncates.
     */
    private static int scaleForDensity(int w) {
        int densityDpi = App.getInstance().getResources().getDisplayMetrics().densityDpi;
        switch (densityDpi) {
            case DisplayMetrics.DENSITY_LOW:
                return (120 * w) / 160;
            case DisplayMetrics.DENSITY_MEDIUM:
                return w;
            case DisplayMetrics.DENSITY_HIGH:
                return w;
            case DisplayMetrics.DENSITY_XHIGH:
                return w;
            default:
                return (densityDpi * w) / 320;
        }
    }

    public final String getStickerUrl(int packId, int stickerId) {
        // For example, pack 12, sticker 3 on an hdpi screen gives
        // "<base>/stickers/12/3/medium.png".
        return String.format(Locale.ENGLISH, "%s/stickers/%d/%d/%s.png", getHttpsBaseUrl(), packId, stickerId, getDensityBucket());
    }

    public final String getStickerPreviewUrl(int packId, int stickerId) {
        return String.format(Locale.ENGLISH, "%s/stickers/%d/%d/preview/%s.png", getHttpsBaseUrl(), packId, stickerId, getDensityBucket());
    }

    /**
     * Blocks the caller for up to timeoutMs while the image loader fills the future on another
     * thread. It returns null when the message carries no sticker or the wait is interrupted, and
     * otherwise whatever the future holds after the wait.
     */
    public final Bitmap loadStickerBitmap(IMMessage message, long timeoutMs) {
        int packId;
        int stickerId;
        final StickerDescription stickerDescription = StickerDescription.fromMessage(message);
        if (stickerDescription == null) {
            return null;
        }
        BitmapFuture future = new BitmapFuture();
        packId = stickerDescription.packId;
        stickerId = stickerDescription.stickerId;
        TaskExecutor.runAsync(new Runnable() {
            @Override
            public void run() {
                ImageOptions.ImageOptionsBuilder options = ImageOptions.builder();
                options.target = future;
                App.getImageLoader().load(App.getStore().getStickerUrl(packId, stickerId), options.build());
            }
        });
        try {
            future.await(timeoutMs);
        } catch (InterruptedException ignored) {
            return null;
        }
        return future.result;
    }

    /**
     * Persists whatever storeData references at call time, on the database thread; callers invoke
     * it after changing or swapping the data.
     */
    private void save() {
        ThreadPool.getInstance().getDatabaseTasksThread().execute(new PersistTask<>(storeData));
    }

    /**
     * Looks up the pack's ItemData through the showcase, then hands off to buyPack. Lookup or
     * purchase exceptions are only logged, and failure and cancel are ignored, so nothing reports
     * back to the caller.
     */
    public final void installPackFromShowcase(final ICQProfile profile, final StickerPack pack) {
        synchronized (this) {
            App.getRequestManager().execute(StoreApi.showcaseRequest(profile.uin), new ResponseCallback<ShowcaseAnswer>() {
                @Override
                public final void onFailure() {
                }

                @Override
                public final void onResponse(Response<ShowcaseAnswer> response) {
                    try {
                        final ItemData itemData = response.result.data.getItem(pack.id);
                        buyPack(profile, itemData);
                    } catch (Exception e) {
                        Logger.error("Oups", e);
                    }
                }

                @Override
                public final void onCancel() {
                }
            });
        }
    }

    public final void schedulePreload() {
        ThreadPool.getInstance().getSingleThreaded().execute(preloadTask);
    }

    /**
     * Resets to default data and persists the empty state.
     */
    public final void clear() {
        synchronized (this) {
            this.storeData = new StoreData();
            save();
        }
    }

    /**
     * Key of the sticker size map. The serialized names fix the JSON field names used in persisted
     * data.
     */
    public static class StickerDescriptor implements Gsonable {
        @SerializedName("mPackId")
        private int packId;
        @SerializedName("mStickerId")
        private int stickerId;

        public StickerDescriptor(int packId, int stickerId) {
            this.packId = packId;
            this.stickerId = stickerId;
        }

        @Override
        public boolean equals(Object o) {
            if (this != o) {
                if (o == null || getClass() != o.getClass()) {
                    return false;
                }
                StickerDescriptor that = (StickerDescriptor) o;
                if (this.packId != that.packId) {
                    return false;
                }
                if (this.stickerId != that.stickerId) {
                    return false;
                }
            }
            return true;
        }

        @Override
        public int hashCode() {
            // Combines both ids: pack 2, sticker 5 gives 67. Collisions are possible, and equals
            // settles them.
            return (this.packId * 31) + this.stickerId;
        }
    }

    /**
     * The single persisted object. Update methods copy or replace its sets, and the constructor is
     * private, so only Store creates instances.
     */
    static class StoreData extends AbstractPersistentObject {
        @SerializedName("mShowcasePacks")
        private Set<Integer> showcasePacks = new HashSet<>();
        @SerializedName("mDeletedPacks")
        private Set<Integer> deletedPacks = new HashSet<>();
        @SerializedName("mBaseUrl")
        private String baseUrl = "https://c.cyrevia.com/store";
        @SerializedName("mPacks")
        private Set<Integer> packs = new HashSet<>();
        @SerializedName("mStickers")
        private Map<StickerDescriptor, Size> stickers = new HashMap<>();

        private StoreData() {
        }
    }
}
