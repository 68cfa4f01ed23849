/*
 * Per-process helper for group chats: each operation gathers its input, does blocking WIM requests
 * on the network thread pool, and reports back through the given callback. createChat and failing
 * edits end in deliver, which posts to the UI thread and turns a null result into onFailure; a
 * successful edit instead hands the callback to the profile's loadConference.
 */
package com.cyrevia.mobile.controller.group;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import ru.pelraro.instantmessanger.callback.Callback;
import ru.pelraro.instantmessanger.contacts.ChatMemberSource;
import ru.pelraro.instantmessanger.contacts.IMContact;
import ru.pelraro.instantmessanger.icq.ICQProfile;
import ru.pelraro.jproto.wim.WimNetwork;
import ru.pelraro.jproto.wim.dto.request.CreateChatRequest;
import ru.pelraro.jproto.wim.dto.request.InviteChatMembersRequest;
import ru.pelraro.jproto.wim.dto.request.RemoveChatMembers;
import ru.pelraro.jproto.wim.dto.response.ChatMethodResponse;
import ru.pelraro.toolkit.threads.TaskExecutor;
import ru.pelraro.util.Logger;
import ru.pelraro.util.concurrency.ThreadPool;

/**
 * Group chats; one per process.
 */
public class GroupController {
    private static GroupController instance;

    public static synchronized GroupController getInstance(Context context) {
        if (instance == null) {
            instance = new GroupController();
        }
        return instance;
    }

    /**
     * Makes a group chat of the contacts on the server, named after them; the callback gets the
     * chat on the UI thread.
     */
    public void createChat(final ICQProfile profile, Collection<? extends IMContact> contacts, final Callback<IMContact> callback) {
        // Ids and names are copied now, on the calling thread, so later changes to the contacts
        // collection do not reach the request; an empty collection still sends a request with no
        // members and an empty name.
        final List<String> members = new ArrayList<>();
        final List<String> names = new ArrayList<>();
        for (IMContact contact : contacts) {
            members.add(contact.getContactId());
            names.add(contact.getName());
        }
        // For contacts named Ann and Bob the chat name is "Ann, Bob".
        final String name = TextUtils.join(", ", names);
        ThreadPool.getInstance().getNetworkThreads().execute(new Runnable() {
            @Override
            public void run() {
                IMContact chat = null;
                try {
                    WimNetwork network = profile.session.wimSession;
                    // Each request takes a fresh id from the session, sent as a string.
                    ChatMethodResponse response = network.execute(new CreateChatRequest(name, members, String.valueOf(network.nextRequestId())));
                    // A chat contact is made only for an OK reply with a non-empty chat id;
                    // otherwise chat stays null and the caller gets onFailure.
                    if (response.isOk() && !TextUtils.isEmpty(response.getChatId())) {
                        chat = profile.findOrCreateContact(response.getChatId(), name, true);
                    }
                } catch (IOException e) {
                    // An I/O error leaves chat null, so the callback still runs, as a failure.
                    Logger.log("createChat failed: {}", e.getMessage());
                }
                deliver(callback, chat);
            }
        });
    }

    /**
     * Invites the added contacts to the chat and takes the removed ones out of it, then reloads its
     * members; the callback runs on the UI thread.
     */
    public void editMembers(final ChatMemberSource chat, final Collection<String> added, final Collection<String> removed, final Callback<Object> callback) {
        ThreadPool.getInstance().getNetworkThreads().execute(new Runnable() {
            @Override
            public void run() {
                // Starts true so that with nothing added and nothing removed no request is sent
                // and the members are simply reloaded.
                boolean ok = true;
                try {
                    WimNetwork network = chat.getProfile().session.wimSession;
                    // added and removed are read here, on the network thread, so callers must not
                    // change them after the call.
                    if (!added.isEmpty()) {
                        ok = network.execute(new InviteChatMembersRequest(chat.getContactId(), chat.getName(), added, String.valueOf(network.nextRequestId()))).isOk();
                    }
                    // Removal runs only after a successful invite, so a refused invite skips it
                    // and the edit fails.
                    if (ok && !removed.isEmpty()) {
                        ok = network.execute(new RemoveChatMembers(chat.getContactId(), removed, String.valueOf(network.nextRequestId()))).isOk();
                    }
                } catch (IOException e) {
                    Logger.log("editMembers failed: {}", e.getMessage());
                    ok = false;
                }
                if (ok) {
                    chat.getProfile().loadConference(chat.getContactId(), callback);
                } else {
                    // Passing null makes deliver call onFailure.
                    deliver(callback, null);
                }
            }
        });
    }

    /** Runs the callback on the UI thread: success with the result, failure without one. */
    private static <T> void deliver(final Callback<T> callback, final T result) {
        TaskExecutor.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Because null means failure, a success can never be delivered with a null result.
                if (result != null) {
                    callback.onSuccess(result);
                } else {
                    callback.onFailure();
                }
            }
        });
    }
}
