/*
 * Holds the open chat and the last typing state sent. setTyping sends a state only when it differs
 * from the last one, as a request on the network threads. setChat sends a stop to the old chat
 * when the user leaves it while typing.
 */
package com.cyrevia.mobile.controller.message;

import java.io.IOException;

import ru.pelraro.instantmessanger.contacts.IMContact;
import ru.pelraro.instantmessanger.icq.ICQProfile;
import ru.pelraro.jproto.wim.dto.request.SetTypingRequest;
import ru.pelraro.util.Logger;
import ru.pelraro.util.concurrency.ThreadPool;

/**
 * Tells the peer of the open chat when the user starts and stops typing; a state is sent once.
 */
public class TypingNotifier {
    private IMContact chat;
    private boolean typing;

    /** The chat now open, or null; leaving a chat while typing stops the typing. */
    public synchronized void setChat(IMContact contact) {
        // Chats are compared by reference; the stop goes out before chat changes, so it reaches
        // the old peer.
        if (chat != null && contact != chat && typing) {
            setTyping(chat.getProfile(), false);
        }
        chat = contact;
    }

    public synchronized void setTyping(final ICQProfile profile, boolean typing) {
        // Without an open chat nothing is sent and the recorded state is left as it was.
        if (chat == null || this.typing == typing) {
            return;
        }
        this.typing = typing;
        // The peer is read now, so a later chat switch does not redirect this request.
        final String peer = chat.getContactId();
        final SetTypingRequest.Typing state = typing ? SetTypingRequest.Typing.typing : SetTypingRequest.Typing.none;
        ThreadPool.getInstance().getNetworkThreads().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    profile.session.wimSession.execute(new SetTypingRequest(peer, state));
                } catch (IOException e) {
                    Logger.log("setTyping failed: {}", e.getMessage());
                }
            }
        });
    }
}
