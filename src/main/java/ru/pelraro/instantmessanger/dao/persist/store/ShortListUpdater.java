/*
 * Fetches the store's short list of pack ids and merges it into the Store, then reschedules itself
 * under the Store class key. The next run is a day later after a merge, or five minutes later
 * after an I/O error or a non-200 status.
 */
package ru.pelraro.instantmessanger.dao.persist.store;

import android.text.format.DateUtils;

import java.io.IOException;

import ru.pelraro.instantmessanger.scheduling.Scheduler;
import ru.pelraro.networking.store.StoreApi;
import ru.pelraro.util.DebugUtils;

final class ShortListUpdater implements Runnable {
    final Store store;

    ShortListUpdater(Store store) {
        this.store = store;
    }

    public final void run() {
        try {
            final ShortListAnswer response = StoreApi.shortListRequest().executeSync().result;
            if (response.status != 200) {
                throw new IOException("Wrong status: " + 200);
            }
            this.store.mergeShortList(response);
            Scheduler.instance().schedule(Store.class, this, DateUtils.DAY_IN_MILLIS);
        } catch (IOException e) {
            Scheduler.instance().schedule(Store.class, this, 300000L);
        } catch (Exception e2) {
            // Any other exception is only reported; nothing is rescheduled, so the refresh cycle
            // stops here.
            DebugUtils.report(e2);
        }
    }
}
