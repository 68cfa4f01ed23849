/*
 * Flips the shared app-state flag that says data is loaded and wakes the threads waiting on it,
 * then rebuilds the media messages whose upload was cut off. It hands those messages, with the
 * stored snap upload rows, to the snap upload helper. Both steps run in that order on the storage
 * tasks thread, so waiters are released before the restore begins.
 */
package com.cyrevia.mobile.controller.loader;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.core.AppComponents;
import ru.pelraro.dao.DaoSession;
import ru.pelraro.dao.MessageData;
import ru.pelraro.dao.MessageDataDao;
import ru.pelraro.dao.MessageMeta;
import ru.pelraro.dao.MessageMetaDao;
import ru.pelraro.instantmessanger.App;
import ru.pelraro.instantmessanger.PopupRequests;
import ru.pelraro.instantmessanger.dao.DaoSessionProvider;
import ru.pelraro.instantmessanger.icq.ICQProfile;
import ru.pelraro.instantmessanger.sharing.MediaMessage;
import ru.pelraro.util.concurrency.ThreadPool;

/**
 * Marks the app's data as loaded once the storage tasks queued before it have run, wakes
 * whoever waits for it, and starts again the uploads the last run left unfinished.
 */
public class DataLoader {
    private static DataLoader instance;

    /**
     * One instance per process; the context is not used.
     */
    public static synchronized DataLoader getInstance(Context context) {
        if (instance == null) {
            instance = new DataLoader();
        }
        return instance;
    }

    public void start() {
        ThreadPool.getInstance().getStorageTasksThread().execute(() -> {
            PopupRequests state = App.getAppState();
            // notifyAll needs the monitor of state, and setting the flag under the same lock means
            // a waiter that checks dataLoaded before waiting cannot miss the wake-up.
            synchronized (state) {
                state.dataLoaded = true;
                state.notifyAll();
            }
            restoreUploads();
        });
    }

    /** The stored snap uploads and the media messages still uploading (status 1) of the loaded profiles. */
    private static void restoreUploads() {
        DaoSession session = DaoSessionProvider.Holder.get();
        List<MediaMessage> messages = new ArrayList<>();
        // Each meta with status 1 can own several data rows; a row whose profile is not loaded is
        // skipped, so its message is not restored.
        for (MessageMeta meta : session.messageMetaDao.queryBuilder().where(MessageMetaDao.Properties.Status.eq(1)).list()) {
            for (MessageData data : session.messageDataDao.queryBuilder().where(MessageDataDao.Properties.MetaId.eq(meta.id)).list()) {
                ICQProfile profile = AppComponents.profileController.find(data.profileId);
                if (profile != null) {
                    // The cast expects every row found through a status-1 meta to inflate to a
                    // media message.
                    messages.add((MediaMessage) AppComponents.messageController.inflate(profile.findOrCreateContact(data.contactId, null, true), data));
                }
            }
        }
        // The snap upload rows are all loaded, with no filter on status.
        AppComponents.snapUploadHelper.restoreUploads(session.snapUploadDataDao.loadAll(), messages);
    }
}
