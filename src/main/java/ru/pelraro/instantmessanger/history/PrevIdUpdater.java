/*
 * Keeps the prevId chain intact when a message is deleted. The first following message is looked
 * up among the screen messages and then in the database, and it gets the deleted message's
 * previous history id. MessageStorage.markDeleted builds this with a pooled list and runs it
 * inside a transaction, and run gives that list back to the pool.
 */
package ru.pelraro.instantmessanger.history;

import ru.pelraro.core.AppComponents;
import ru.pelraro.dao.MessageData;
import ru.pelraro.dao.MessageDataDao;
import ru.pelraro.instantmessanger.IMMessage;
import ru.pelraro.instantmessanger.dao.DaoSessionProvider;
import ru.pelraro.util.FastArrayList;

// Links the next stored message to the deleted message's predecessor
final class PrevIdUpdater implements Runnable {
    final MessageStorage storage;
    final FastArrayList screenMessages;
    final IMMessage message;

    PrevIdUpdater(MessageStorage storage, FastArrayList fastarraylist, IMMessage imessage) {
        this.storage = storage;
        screenMessages = fastarraylist;
        message = imessage;
    }

    @Override
    public final void run() {
    	MessageData nextMessageData = null;
        // Takes the first message, in list order, that is not deleted and has a larger history id.
        // Deleting 10 from [5, 10, 12, 15] picks 12 and sets its prevId to 10's prevHistoryId.
        for (int i = 0; i < screenMessages.size; i++) {
            IMMessage screenMessage = (IMMessage) screenMessages.get(i);
            if (screenMessage.isDeleted() || screenMessage.getHistoryId() <= message.getHistoryId()) {
                continue;
            }
            nextMessageData = screenMessage.getData();
            break;
        }

        // When no screen message follows, historyQuery finds the next stored row. If there is
        // none, nothing is updated.
        if (nextMessageData == null) {
            final String nextMessageProfileId = message.getContact().getProfileId();
            final String nextMessageContactId = message.getContact().getContactId();
            nextMessageData = storage.historyQuery.findNextMessage(nextMessageProfileId, nextMessageContactId, message.getHistoryId());
        }
        if (nextMessageData != null) {
            nextMessageData.prevId = message.getPrevHistoryId();
            final MessageDataDao dao = DaoSessionProvider.Holder.get().messageDataDao;
            dao.update(nextMessageData);
        }
        // Put back last, after the list has been read, because markDeleted handed ownership of it
        // to this runnable.
        AppComponents.listPool.put(screenMessages);
    }
}
