/*
 * Loads chat history on the calling thread: loadNewer asks the server for what follows the newest
 * stored id, while loadOlder first walks stored rows down their prevId chain and goes to the
 * server only when none can be shown. Server replies are packed into a LoadedHistoryBlock and
 * applied by storing the messages through MessageController and removing, in batches, those the
 * server's patch marks deleted.
 */
package com.cyrevia.mobile.controller.history;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import ru.pelraro.core.AppComponents;
import ru.pelraro.dao.MessageData;
import ru.pelraro.dao.MessageDataDao;
import ru.pelraro.instantmessanger.App;
import ru.pelraro.instantmessanger.IMMessage;
import ru.pelraro.instantmessanger.contacts.IMContact;
import ru.pelraro.instantmessanger.dao.DaoSessionProvider;
import ru.pelraro.instantmessanger.history.MessageBatcher;
import ru.pelraro.instantmessanger.history.RemoveByIdsCallback;
import ru.pelraro.jproto.wim.WimNetwork;
import ru.pelraro.jproto.wim.dto.PatchItemType;
import ru.pelraro.jproto.wim.dto.request.GetHistoryRequest;
import ru.pelraro.jproto.wim.dto.request.WimRequest;
import ru.pelraro.jproto.wim.dto.response.GetHistoryResponse;
import ru.pelraro.util.Logger;

/**
 * Chat history; one per process.
 */
public class HistoryController {
    /** The most messages one fetch asks for. */
    private static final int PAGE = 50;
    private static HistoryController instance;

    public static synchronized HistoryController getInstance(Context context) {
        if (instance == null) {
            instance = new HistoryController();
        }
        return instance;
    }

    /**
     * Fetches the chat's history after the newest stored id from the server, on the calling
     * thread.
     */
    public void loadNewer(IMContact contact, long newestId) {
        // fromMsgId -1 asks from the latest message, and newestId is the lower bound, so only
        // messages after it come back.
        load(HistoryBlock.ofStart(contact, newestId), -1, newestId);
    }

    /**
     * Shows the block of history that ends with the given id, the one before a chat's oldest row,
     * on the calling thread: the stored messages that follow each other down from it, else the
     * server's block ending with the first one missing.
     */
    public void loadOlder(IMContact contact, long toHistoryId) {
        // next is the history id the chain expects next; a gap or a missing row stops the walk.
        long next = toHistoryId;
        boolean shown = false;
        // This contact's stored rows at or below toHistoryId, newest first, at most PAGE (50).
        for (MessageData data : DaoSessionProvider.Holder.get().messageDataDao.queryBuilder()
                .where(MessageDataDao.Properties.ProfileId.eq(contact.getProfileId()), MessageDataDao.Properties.ContactId.eq(contact.getContactId()),
                        MessageDataDao.Properties.HistoryId.le(toHistoryId))
                .orderDesc(MessageDataDao.Properties.HistoryId).limit(PAGE).list()) {
            // Example: toHistoryId 40 with rows 40 (prevId 38), 38 (prevId 35), 36 shows 40 and
            // 38, then stops at 36 because 35 was expected.
            if (data.historyId != next) {
                break;
            }
            IMMessage message = AppComponents.messageController.inflate(contact, data);
            // Deleted rows still advance the chain but are not shown.
            if (!message.isDeleted()) {
                AppComponents.messageController.addMessage(message);
                shown = true;
            }
            // A null prevId sets next to 0, meaning nothing comes before this row, which also
            // rules out a server fetch.
            next = data.prevId == null ? 0 : data.prevId;
        }
        // The server is asked only when no row was shown, for example when the first row is not
        // toHistoryId or every row in the chain is deleted; the fetch starts at next with lower
        // bound 0.
        if (!shown && next > 0) {
            load(HistoryBlock.ofEnd(contact, next), next, 0);
        }
    }

    /**
     * Fetches at most PAGE messages of the block from the server, the newest from fromMsgId (-1:
     * the latest) down to the one after tillMsgId; its messages are stored through
     * MessageController, and the stored ones the server reports deleted go through MessageBatcher.
     * Offline it does nothing.
     */
    private void load(HistoryBlock block, long fromMsgId, long tillMsgId) {
        IMContact contact = block.contact;
        // An offline profile returns silently; nothing reaches the caller.
        if (!contact.getProfile().isOnline()) {
            return;
        }
        WimNetwork network = contact.getProfile().session.wimSession;
        try {
            GetHistoryResponse response = network.execute(new GetHistoryRequest(WimRequest.DEV_ID, network.session.token,
                    network.nextRequestId(), network.aimsid, contact.getContactId(), fromMsgId, -PAGE, tillMsgId, null));
            // A refused reply is only logged and nothing is stored.
            if (!response.isOk()) {
                Logger.log("getHistory refused: {}", contact.getContactId());
                return;
            }
            LoadedHistoryBlock.Builder builder = new LoadedHistoryBlock.Builder();
            builder.block = block;
            // With nothing more in range, the first message follows the lower bound.
            builder.fromHistoryId = tillMsgId;
            builder.messages = new ArrayList<>(response.getMessages());
            builder.persons = response.getPersons();
            builder.olderMsgId = response.getOlderMsgId();
            builder.lastMsgId = response.getLastMsgId();
            builder.patch = response.getPatch();
            builder.patchVersion = response.getPatchVersion();
            apply(contact, builder.build());
        } catch (IOException e) {
            Logger.log("getHistory failed: {}", e.getMessage());
        }
    }

    private void apply(IMContact contact, LoadedHistoryBlock block) {
        // The server's olderMsgId is passed when positive, otherwise the requested lower bound;
        // for loadNewer with newestId 120 and olderMsgId 0 that value is 120.
        AppComponents.messageController.storeMessages(contact, block.olderMsgId > 0 ? block.olderMsgId : block.fromHistoryId,
                block.messages, block.persons);
        List<Long> deleted = new ArrayList<>();
        for (GetHistoryResponse.PatchItem item : block.patch) {
            if (item.getType() == PatchItemType.delete) {
                // Only delete patch items count; their ids are parsed as decimal longs, and a
                // non-numeric id makes parseLong throw, which is not caught here.
                deleted.add(Long.parseLong(item.getMsgId()));
            }
        }
        MessageBatcher batcher = MessageBatcher.getInstance(App.getInstance());
        // The contact's changeNotifier is handed to RemoveByIdsCallback as its notification
        // action.
        batcher.processInBatches(deleted, new RemoveByIdsCallback(batcher, contact, contact.changeNotifier::notifyChanged));
    }
}
