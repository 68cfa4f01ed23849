/*
 * Loads the latest incoming messages of the contact named by the intent on the database thread,
 * then fills a pager with them on the UI thread. A text input bar, hosted through an inner
 * ChatHost, lets the user reply from the popup. The host hands the bar this activity, the profile
 * and the contact. Because onNewIntent replaces the profile and contact and reloads, the bar
 * always reads the current ones through the host. The bar's resume, pause and destroy follow the
 * activity's.
 */
package ru.pelraro.instantmessanger.flat.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyrevia.mobile.controller.ChatController;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.core.AppComponents;
import ru.pelraro.instantmessanger.IMMessage;
import ru.pelraro.instantmessanger.NoProfileException;
import ru.pelraro.instantmessanger.PopupRequests;
import ru.pelraro.instantmessanger.R;
import ru.pelraro.instantmessanger.activities.base.ChatActivity;
import ru.pelraro.instantmessanger.contacts.IMContact;
import ru.pelraro.instantmessanger.icq.ICQProfile;
import ru.pelraro.toolkit.threads.TaskExecutor;
import ru.pelraro.util.concurrency.ThreadPool;

/**
 * The popup of a chat (extras of PopupRequests.putContact): the contact's latest incoming
 * messages page by page, and a bar to reply without opening the chat; a tap on a page opens it.
 */
public class PopupChatActivity extends ChatActivity {
    /**
     * Shared with the input bar through the host; resetInputState closes every panel on it.
     */
    private final ChatStateController stateController = new ChatStateController();
    /**
     * Backing list of the pager adapter; showMessages changes it only on the UI thread.
     */
    private final List<IMMessage> messages = new ArrayList<>();
    private ICQProfile profile;
    private IMContact contact;
    private TextChatInputPanel input;
    private ViewPager pager;
    private MessagePagerAdapter adapter;

    /**
     * The screen as the input bar sees it. Profile and contact are read at each call, so after
     * onNewIntent the bar sends to the new contact. The popup offers no attachments, so both
     * attachment calls do nothing.
     */
    private final ChatHost host = new ChatHost() {
        @Override
        public Context getContext() {
            return PopupChatActivity.this;
        }

        @Override
        public ICQProfile getProfile() {
            return profile;
        }

        @Override
        public IMContact getContact() {
            return contact;
        }

        @Override
        public ChatStateController getStateController() {
            return stateController;
        }

        @Override
        public ChatActivity getActivity() {
            return PopupChatActivity.this;
        }

        @Override
        public Activity getHostActivity() {
            return PopupChatActivity.this;
        }

        @Override
        public boolean isTypingNotificationEnabled() {
            // Typing notifications are sent only when the contact is not read-only. contact is set
            // in onCustomCreate before the bar is built.
            return !contact.isReadOnly();
        }

        @Override
        public void prepareAttachments() {
        }

        @Override
        public void showAttachMenu() {
        }

        @Override
        public void resetInputState() {
            stateController.closeAll();
        }
    };

    @Override
    public void onCustomCreate(Bundle savedInstanceState) {
        // Without a profile in the extras there is nothing to show, so the popup closes before any
        // view is built. The return keeps the rest from running with a null profile.
        try {
            profile = PopupRequests.getProfileFromExtras(getIntent().getExtras());
        } catch (NoProfileException e) {
            finish();
            return;
        }
        contact = profile.findOrCreateContact(getIntent().getStringExtra("contact_id"), null, true);
        setContentView(R.layout.popup_chat);
        pager = findViewById(R.id.popup_pager);
        // A tap on any page opens the full chat with the contact and closes the popup. contact is
        // read at tap time, so the tap follows onNewIntent.
        adapter = new MessagePagerAdapter(this, messages, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChatController.openChat(PopupChatActivity.this, contact, new Bundle());
                finish();
            }
        });
        pager.setAdapter(adapter);
        // The bar is kept in a field for the lifecycle calls below; only its view goes into the
        // layout's input container.
        input = new TextChatInputPanel();
        input.setHost(host);
        ViewGroup container = findViewById(R.id.popup_input_container);
        container.addView(input.createView(LayoutInflater.from(this), container));
        showMessages();
    }

    /**
     * An IM that comes while the popup is open comes here (the popup is single-top): the popup
     * shows the messages of the intent's contact, the new one among them.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent makes later getIntent() calls see the new contact's extras rather than those
        // of the first request.
        super.onNewIntent(intent);
        setIntent(intent);
        // A new intent without a profile closes the popup rather than leaving it on the old
        // contact.
        try {
            profile = PopupRequests.getProfileFromExtras(intent.getExtras());
        } catch (NoProfileException e) {
            finish();
            return;
        }
        contact = profile.findOrCreateContact(intent.getStringExtra("contact_id"), null, true);
        showMessages();
    }

    /**
     * Reads the contact's latest incoming messages and shows them, the last one in view.
     */
    private void showMessages() {
        // Captured now, so a load started for one contact still queries that contact even if
        // onNewIntent switches contact meanwhile.
        final IMContact shown = contact;
        ThreadPool.getInstance().getDatabaseTasksThread().execute(new Runnable() {
            @Override
            public void run() {
                final List<IMMessage> incoming = new ArrayList<>();
                // Outgoing messages are dropped, so the pager may hold fewer pages than the query
                // returned.
                for (IMMessage message : AppComponents.messageHistory.queryMessages(shown, 20, true)) {
                    if (message.isIncoming()) {
                        incoming.add(message);
                    }
                }
                // The list and adapter are touched only on the UI thread. The list is cleared
                // before the new messages are added, so the pages never mix two loads.
                TaskExecutor.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        messages.clear();
                        messages.addAll(incoming);
                        adapter.notifyDataSetChanged();
                        // Jumps without animation to the last page; for example, with 5 messages
                        // it goes to index 4.
                        pager.setCurrentItem(messages.size() - 1, false);
                    }
                });
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // input is null when onCustomCreate finished early for lack of a profile, so each
        // lifecycle call checks it.
        if (input != null) {
            input.onResume();
        }
    }

    @Override
    protected void onPause() {
        // The bar pauses before the activity does, and is likewise destroyed before it in
        // onDestroy.
        if (input != null) {
            input.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (input != null) {
            input.onDestroy();
        }
        super.onDestroy();
    }
}
