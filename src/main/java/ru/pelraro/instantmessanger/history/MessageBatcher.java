/*
 * Splits id lists into chunks of 500 and feeds them one at a time to a BatchCallback on the
 * database tasks thread, then calls done. It also finds a contact's stored messages by history id,
 * either to delete them through MessageStorage or to tell change listeners about them. getInstance
 * wires the collaborators. runBatch submits the next chunk only after the previous processBatch
 * has returned, so chunks run strictly one after another, whatever the executor does.
 */
package ru.pelraro.instantmessanger.history;

import com.google.common.collect.Lists;
import com.cyrevia.mobile.controller.message.MessageNotifier;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.RandomAccess;

import ru.pelraro.dao.DaoSession;
import ru.pelraro.dao.MessageData;
import ru.pelraro.dao.MessageDataDao;
import ru.pelraro.instantmessanger.IMMessage;
import ru.pelraro.instantmessanger.contacts.IMContact;
import ru.pelraro.instantmessanger.dao.DaoSessionProvider;
import ru.pelraro.util.concurrency.ThreadPool;

public class MessageBatcher {

    MessageStorage messageStorage;
    MessageNotifier notifier;

    /**
     * Pending-message store, used by updateMessage for messages that have no history id yet.
     */
    com.cyrevia.mobile.controller.message.PendingMessageStorage storage;
    com.cyrevia.mobile.controller.message.MessageController messageController;
    private static MessageBatcher instance;

    /**
     * One instance per process, like MessageStorage.
     */
    public static synchronized MessageBatcher getInstance(android.content.Context context) {
        if (instance == null) {
            instance = new MessageBatcher();
            instance.messageStorage = MessageStorage.getInstance(context);
            instance.notifier = new MessageNotifier();
            instance.storage = new com.cyrevia.mobile.controller.message.PendingMessageStorage();
            instance.messageController = com.cyrevia.mobile.controller.message.MessageController.getInstance(context);
        }
        return instance;
    }

    /**
     * Takes one batch and schedules it; the task processes the batch and then recurses, so the
     * next batch is submitted from the database thread. When the iterator is exhausted, done runs
     * on the current thread. That is the caller's thread for an empty list, and the database
     * thread after the last batch otherwise.
     */
    final <E> void runBatch(final Iterator<List<E>> iterator, final BatchCallback<E> callback) {
        if (iterator.hasNext()) {
            final List<E> batch = iterator.next();
            ThreadPool.getInstance().getDatabaseTasksThread().execute(new Runnable() {
                @Override
                public final void run() {
                    callback.processBatch(batch);
                    runBatch(iterator, callback);
                }
            });
        } else {
            callback.done();
        }
    }

    /**
     * Lists.partition yields consecutive sublist views of 500, with the last one shorter: 1201 ids
     * give batches of 500, 500 and 201. The views are backed by elements, so that list must stay
     * unchanged until done. An empty list gives no batches, and done is called at once.
     */
    public final <E> void processInBatches(List<E> elements, BatchCallback<E> callback) {
        // A null list throws here, before anything is scheduled.
        com.google.common.base.Preconditions.checkNotNull(elements);
        com.google.common.base.Preconditions.checkArgument(true);
        final List<List<E>> partition = Lists.partition(elements, 500);
        runBatch(partition.iterator(), callback);
    }

    /**
     * Loads the contact's rows whose history id is in ids and whose flags column is not null. It
     * deletes each one through MessageStorage.deleteMessage, all inside one transaction, so group
     * handling and UI updates work as for single deletes. Ids with no row are ignored, and if
     * nothing matches, no transaction is opened.
     */
    void removeMessagesByIds(final IMContact contact, final Collection<Long> ids) {

        final DaoSession session = DaoSessionProvider.Holder.get();
        final List<MessageData> messages = session.messageDataDao.queryBuilder()
                .where(MessageDataDao.Properties.ProfileId.eq(contact.getProfileId()))
                .where(MessageDataDao.Properties.ContactId.eq(contact.getContactId()))
                .where(MessageDataDao.Properties.Flags.isNotNull())
                .where(MessageDataDao.Properties.HistoryId.in(ids))
                .build().list();

        if (!messages.isEmpty()) {
            session.runInTx(new Runnable() {
                @Override
                public void run() {
                    for (MessageData data : messages) {
                        final IMMessage message = messageController.inflate(contact, data);
                        messageStorage.deleteMessage(message, null);
                    }
                }
            });
        }
    }

    /**
     * Reports the change through the notifier's own changeListener.
     */
    final void notifyUpdate(IMMessage message) {
        notifier.notifyChanged(message, notifier.changeListener);
    }

    /**
     * Same query as removeMessagesByIds, but each found message is inflated and passed to
     * notifyUpdate instead of being deleted.
     */
    void notifyMessagesByIds(final IMContact contact, final Collection<Long> ids) {

        final DaoSession session = DaoSessionProvider.Holder.get();
        final List<MessageData> messages = session.messageDataDao.queryBuilder()
                .where(MessageDataDao.Properties.ProfileId.eq(contact.getProfileId()))
                .where(MessageDataDao.Properties.ContactId.eq(contact.getContactId()))
                .where(MessageDataDao.Properties.Flags.isNotNull())
                .where(MessageDataDao.Properties.HistoryId.in(ids))
                .build().list();

        if (!messages.isEmpty()) {
            session.runInTx(new Runnable() {
                @Override
                public void run() {
                    for (MessageData data : messages) {
                        final IMMessage message = messageController.inflate(contact, data);
                        notifyUpdate(message);
                    }
                }
            });
        }
    }

    /**
     * A message with history id 0 goes to the pending-message store, which receives the runnable.
     * Otherwise listeners are notified and the runnable runs at once on the calling thread, so it
     * must be non-null there.
     */
    public void updateMessage(IMMessage message, Runnable runnable) {
        if (message.getHistoryId() == 0) {
            storage.update(message, runnable);
        } else {
            notifyUpdate(message);
            runnable.run();
        }
    }

    /**
     * Gets each batch from processInBatches in order, and then done exactly once after the last
     * batch.
     */
    interface BatchCallback<E> {

        void done();

        void processBatch(Collection<E> batch);

    }

}
