/*
 * Loads the message named by its extras and binds it to a full-screen video view. The view is
 * shown at once, and the database lookup runs on the database thread. The result comes back to the
 * UI thread, which binds it or, if nothing is stored, closes the screen.
 */
package com.cyrevia.mobile.ui.message;

import android.os.Bundle;

import ru.pelraro.core.AppComponents;
import ru.pelraro.instantmessanger.IMMessage;
import ru.pelraro.instantmessanger.activities.base.ChatActivity;
import ru.pelraro.instantmessanger.contacts.IMContact;
import ru.pelraro.toolkit.threads.TaskExecutor;
import ru.pelraro.util.concurrency.ThreadPool;

/**
 * Shows one stored media message (extras contact_id and message_id) full screen.
 */
public class MediaViewerActivity extends ChatActivity {
    static final String EXTRA_CONTACT_ID = "contact_id";
    static final String EXTRA_MESSAGE_ID = "message_id";

    @Override
    public void onCustomCreate(Bundle savedInstanceState) {
        // FullscreenVideoItemView_.build supplies the view; it stays unbound until the message
        // arrives.
        final FullscreenVideoItemView view = FullscreenVideoItemView_.build(this);
        setContentView(view);
        final IMContact contact = AppComponents.profileController.getCurrentProfile()
                .findOrCreateContact(getIntent().getStringExtra(EXTRA_CONTACT_ID), null, true);
        // A missing extra yields 0.
        final long id = getIntent().getLongExtra(EXTRA_MESSAGE_ID, 0);
        ThreadPool.getInstance().getDatabaseTasksThread().execute(new Runnable() {
            @Override
            public void run() {
                // The query runs off the UI thread; binding has to wait for the hop back below
                // because it touches views.
                final IMMessage message = AppComponents.messageHistory.queryMessageById(contact, id);
                TaskExecutor.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (message == null) {
                            finish();
                        } else {
                            view.bind(message);
                        }
                    }
                });
            }
        });
    }
}
