/*
 * Runs batched change notification: the id list goes to processInBatches with a NotifyCallback, so
 * the contact's messages are notified 500 ids at a time and the runnable runs after the last
 * batch.
 */
package ru.pelraro.instantmessanger.history;

import java.util.List;

import ru.pelraro.instantmessanger.contacts.IMContact;

public final class BatchTask implements Runnable {

    MessageBatcher batcher;
    IMContact contact;
    List items;
    Runnable runnable;

    public BatchTask(MessageBatcher messagebatcher, IMContact imcontact, List list, Runnable runnable) {
        super();
        batcher = messagebatcher;
        contact = imcontact;
        items = list;
        this.runnable = runnable;
    }

    @Override
    public final void run() {
        batcher.processInBatches(items, new NotifyCallback(batcher, contact, runnable));
    }
}
