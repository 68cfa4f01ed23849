/*
 * Batch callback for processInBatches: each chunk of history ids is deleted from the contact's
 * stored messages through removeMessagesByIds. The runnable runs once after the final chunk, on
 * whichever thread runBatch calls done from.
 */
package ru.pelraro.instantmessanger.history;

import java.util.Collection;

import ru.pelraro.instantmessanger.contacts.IMContact;

public final class RemoveByIdsCallback implements MessageBatcher.BatchCallback<Long> {

    MessageBatcher batcher;
    IMContact contact;
    Runnable runnable;

    public RemoveByIdsCallback(MessageBatcher messagebatcher, IMContact imcontact, Runnable runnable) {
        batcher = messagebatcher;
        contact = imcontact;
        this.runnable = runnable;
    }

    @Override
    public final void done() {
        runnable.run();
    }

    @Override
    public final void processBatch(Collection<Long> collection) {
        batcher.removeMessagesByIds(contact, collection);
    }
}
