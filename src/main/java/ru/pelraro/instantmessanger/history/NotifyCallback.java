/*
 * Batch callback that, for each chunk of history ids, has MessageBatcher notify change listeners
 * of the contact's matching stored messages. It runs the given runnable once after the final
 * chunk; BatchTask creates it.
 */
package ru.pelraro.instantmessanger.history;

import java.util.Collection;

import ru.pelraro.instantmessanger.contacts.IMContact;

final class NotifyCallback implements MessageBatcher.BatchCallback<Long> {

    MessageBatcher batcher;

    IMContact contact;
    Runnable runnable;

    NotifyCallback(MessageBatcher messagebatcher, IMContact imcontact, Runnable runnable) {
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
        batcher.notifyMessagesByIds(contact, collection);
    }
}
