/*
 * Applies a mute change optimistically. The flag is set, saved and announced on the calling
 * thread, then a MuteBuddyRequest goes out on a network thread. If the request throws IOException
 * or the response is not ok, the opposite value is applied on the UI thread and a failure toast is
 * shown.
 */
package ru.pelraro.util.mute;

import android.content.Context;

import java.io.IOException;

import ru.pelraro.core.AppComponents;
import ru.pelraro.instantmessanger.R;
import ru.pelraro.instantmessanger.contacts.ContactStorage;
import ru.pelraro.instantmessanger.contacts.IMContact;
import ru.pelraro.instantmessanger.icq.ICQProfile;
import ru.pelraro.jproto.wim.dto.request.MuteBuddyRequest;
import ru.pelraro.jproto.wim.dto.response.WimResponse;
import ru.pelraro.toolkit.threads.TaskExecutor;
import ru.pelraro.util.AndroidUtils;
import ru.pelraro.util.Logger;
import ru.pelraro.util.concurrency.ThreadPool;

/**
 * Mutes and unmutes chats of a profile: at once here, then on the server; when the server
 * refuses, the chat goes back to how it was and a toast says so.
 */
public class MuteSwitcher {
    private final Context context;
    private final ICQProfile profile;

    public MuteSwitcher(Context context, ICQProfile profile) {
        this.context = context;
        this.profile = profile;
    }

    public void setMuted(final IMContact contact, final boolean muted) {
        apply(contact, muted);
        ThreadPool.getInstance().getNetworkThreads().execute(new Runnable() {
            @Override
            public void run() {
                // done stays false when an IOException is thrown, so a network error and a refused
                // request both lead to the revert.
                boolean done = false;
                try {
                    WimResponse response = profile.session.wimSession.execute(new MuteBuddyRequest(contact.getContactId(), muted));
                    done = response.isOk();
                } catch (IOException e) {
                    Logger.log("mute failed: {}", e.getMessage());
                }
                if (!done) {
                    TaskExecutor.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The revert goes through the same apply path, so storage and the mute
                            // controller see the old value again.
                            apply(contact, !muted);
                            AndroidUtils.showToast(context, R.string.chat2_mute_failed, false);
                        }
                    });
                }
            }
        });
    }

    /**
     * The flag is set before the contact is saved and before chatMuteController is told, so both
     * see the new value.
     */
    private static void apply(IMContact contact, boolean muted) {
        contact.setFlag(IMContact.MUTED, muted);
        ContactStorage.saveContact(contact);
        AppComponents.chatMuteController.onChanged(contact);
    }
}
