/*
 * Each send marks the message pending and queues a task on a single-threaded executor. The task
 * drops out if the mark is gone, builds a sticker or text request, runs it on the contact's WIM
 * session and writes the outcome into the message's row data. The delivery status is then reloaded
 * into the message, tracked and stored, and the callback is called on the executor thread. pending
 * is the state that send, the task and onMessageRemoved share.
 */
package com.cyrevia.mobile.controller.message;

import android.content.Context;

import java.io.IOException;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import ru.pelraro.dao.MessageData;
import ru.pelraro.instantmessanger.DeliveryStatus;
import ru.pelraro.instantmessanger.IMMessage;
import ru.pelraro.instantmessanger.MessageType;
import ru.pelraro.instantmessanger.history.MessageStorage;
import ru.pelraro.jproto.wim.dto.request.StickerRequest;
import ru.pelraro.jproto.wim.dto.request.TextMessageRequest;
import ru.pelraro.jproto.wim.dto.request.WimRequest;
import ru.pelraro.jproto.wim.dto.response.MessageResponse;
import ru.pelraro.toolkit.Callback;
import ru.pelraro.util.Logger;
import ru.pelraro.util.concurrency.ThreadPool;

/**
 * Sends stored messages to the server one at a time, in order, and stores the answer on them.
 */
public class MessageSender {
    private static MessageSender instance;

    /**
     * Messages queued but not yet taken by their task; a message queued twice is sent once,
     * because only the first task finds it here.
     */
    private final Set<IMMessage> pending = Collections.newSetFromMap(new ConcurrentHashMap<IMMessage, Boolean>());
    private MessageStorage storage;
    private MessageDebugTracker tracker;

    public static synchronized MessageSender getInstance(Context context) {
        if (instance == null) {
            instance = new MessageSender();
            instance.tracker = MessageDebugTracker.getInstance(context);
            instance.storage = MessageStorage.getInstance(context);
        }
        return instance;
    }

    public void send(IMMessage message) {
        send(message, null);
    }

    /**
     * The message ends up SENT with its history ids, or FAILED; the callback hears of it either way.
     */
    public void send(final IMMessage message, final Callback<IMMessage> callback) {
        pending.add(message);
        ThreadPool.getInstance().getSingleThreaded().execute(new Runnable() {
            @Override
            public void run() {
                // The mark is gone when the message was removed meanwhile, or when an earlier task
                // for the same message already took it.
                if (!pending.remove(message)) {
                    return;
                }
                final String to = message.getContact().getContactId();
                final WimRequest<MessageResponse> request = message.getContentType() == MessageType.STICKER
                        ? new StickerRequest(to, message.getContent(), message.getReqId())
                        : new TextMessageRequest(to, message.getContent(), message.getReqId());
                MessageResponse response = null;
                try {
                    response = message.getContact().getProfile().session.wimSession.execute(request);
                } catch (IOException e) {
                    Logger.log("send failed: {}", e.getMessage());
                }
                final MessageData data = message.getData();
                // The message's current state is written into its data before the result fields
                // are set, and loadFromHistory then reads the data back into the message.
                message.store(data);
                if (response != null && response.isOk()) {
                    // Only an OK answer gives history ids; an answer that is not OK is handled
                    // like a failed request.
                    data.historyId = response.getHistoryId();
                    data.prevId = response.getOlderMsgId();
                    data.deliveryStatus = DeliveryStatus.SENT.ordinal();
                } else {
                    data.deliveryStatus = DeliveryStatus.FAILED.ordinal();
                }
                message.loadFromHistory(data, message.getContact());
                tracker.track(message, message.getDeliveryStatus().name());
                storage.updateMessageData(message);
                if (callback != null) {
                    // Runs on the executor thread, not the UI thread.
                    callback.onResult(message);
                }
            }
        });
    }

    /**
     * A removed message still waiting is not sent.
     */
    public void onMessageRemoved(IMMessage message) {
        pending.remove(message);
    }
}
