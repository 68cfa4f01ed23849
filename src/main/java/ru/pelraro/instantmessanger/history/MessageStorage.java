/*
 * Reads and writes the message history tables through the shared DAO session, and keeps the
 * in-memory message sets, chat list and sharing listener in step with those writes. Static helpers
 * insert messages and load single rows. Instance methods delete, replace and update messages. A
 * delete marks the message, or its whole group, as deleted, relinks the following message's
 * prevId, saves the row and drops it from the contact's visible and loaded sets. Several methods
 * catch exceptions, log them and return -1, null or an empty list instead of throwing.
 */
package ru.pelraro.instantmessanger.history;

import ru.pelraro.util.concurrency.ThreadPool;

import android.database.sqlite.SQLiteConstraintException;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.pelraro.core.AppComponents;
import ru.pelraro.toolkit.threads.TaskExecutor;
import ru.pelraro.dao.MessageData;
import ru.pelraro.dao.MessageDataDao;
import ru.pelraro.dao.MessageGroup;
import ru.pelraro.dao.MessageMeta;
import ru.pelraro.dao.Person;
import ru.pelraro.dao.PersonDao;
import ru.pelraro.instantmessanger.IMMessage;
import ru.pelraro.instantmessanger.MessageType;
import ru.pelraro.instantmessanger.NoMetaException;
import ru.pelraro.instantmessanger.contacts.ICQContact;
import ru.pelraro.instantmessanger.contacts.IMContact;
import ru.pelraro.instantmessanger.dao.DaoSessionProvider;
import ru.pelraro.instantmessanger.sharing.BaseMessage;
import ru.pelraro.instantmessanger.sharing.MediaMessage;
import ru.pelraro.util.DebugUtils;
import ru.pelraro.util.FastArrayList;
import ru.pelraro.util.Logger;

public class MessageStorage {

    /**
     * Query helper for message lists and for the next message after a history id; PrevIdUpdater
     * reads it as well.
     */
    public HistoryQuery historyQuery;
    com.cyrevia.mobile.controller.message.MessageDebugTracker debugTracker;
    com.cyrevia.mobile.controller.message.MessageController messageController;
    com.cyrevia.mobile.ui.sharing.SharingMessageListener listener;
    com.cyrevia.mobile.client.chatlist.ChatListUpdater chatListUpdater;
    private static MessageStorage instance;

    /**
     * One instance per process; it is stored before its collaborators are fetched, so they may ask
     * for it in turn.
     */
    public static synchronized MessageStorage getInstance(android.content.Context context) {
        if (instance == null) {
            instance = new MessageStorage();
            instance.historyQuery = new HistoryQuery();
            instance.debugTracker = com.cyrevia.mobile.controller.message.MessageDebugTracker.getInstance(context);
            instance.messageController = com.cyrevia.mobile.controller.message.MessageController.getInstance(context);
            instance.listener = com.cyrevia.mobile.ui.sharing.SharingMessageListener.getInstance(context);
            instance.chatListUpdater = com.cyrevia.mobile.client.chatlist.ChatListUpdater.getInstance(context);
        }
        return instance;
    }

    /**
     * Returns the new row id, or -1 when the message was deleted earlier or the insert breaks a
     * database constraint. A new group gets its row first, before store copies the message's
     * fields into its data entity.
     */
    public static long insertMessage(IMMessage newMessage) {
        if (isInsertForbidden(newMessage)) {
            return -1;
        }
        long id;
        try {
            saveGroup(newMessage);

            final MessageData data = newMessage.getData();
            newMessage.store(data);

            final MessageDataDao dao = DaoSessionProvider.Holder.get().messageDataDao;
            id = dao.insert(data);
        } catch (SQLiteConstraintException e) {
            id = -1;
        }
        return id;
    }

    /**
     * Inserts the group only while its id is null, so a null group or one already stored is left
     * alone, and repeated calls add at most one row.
     */
    public static void saveGroup(IMMessage newMessage) {
        final MessageGroup newGroup = newMessage.getGroup();
        if (newGroup != null && newGroup.id == null) {
            DaoSessionProvider.Holder.get().messageGroupDao.insert(newGroup);
        }
    }

    /**
     * Fills a pooled list with the contact's in-memory messages and picks out this message's
     * group. The pooled list goes back to the pool in finally; collectGroup returns a new list, so
     * the result outlives it.
     */
    private List<IMMessage> findGroupMessages(IMMessage message) {
        final FastArrayList<IMMessage> messages = AppComponents.listPool.get();
        try {
            messageController.collectMessages(message.getContact(), messages);
            return collectGroup(message, messages);
        } finally {
            AppComponents.listPool.put(messages);
        }
    }

    /**
     * Flags the message deleted and tells the sharing listener about BaseMessage instances. For a
     * message with a history id, it relinks the next message's prevId in a transaction. It then
     * updates the data row rather than removing it, and informs the controller.
     */
    private void markDeleted(IMMessage message) {
        message.setDeleted();
        if (message instanceof BaseMessage) {
            listener.onMessageDeleted((BaseMessage) message);
        }

        if (message.getHistoryId() != 0) {
            // This pooled list is handed to PrevIdUpdater, which returns it to the pool when its
            // run finishes, so it is not put back here.
            final FastArrayList<IMMessage> screenMessages = AppComponents.listPool.get();
            messageController.collectMessages(message.getContact(), screenMessages);

            final Runnable prevIdUpdater = new PrevIdUpdater(this, screenMessages, message);

            DaoSessionProvider.Holder.get().runInTx(prevIdUpdater);
        }

        final MessageDataDao dao = DaoSessionProvider.Holder.get().messageDataDao;
        dao.update(message.getData());

        messageController.onMessageRemoved(message);
    }

    /**
     * Any exception from the count query is logged and reported as 0, so callers always get a
     * number.
     */
    public static int getUnreadCount(IMContact contact) {
        int count;
        try {
            count = HistoryQuery.countUnread(contact.getProfileId(), contact.getContactId(), contact.getLastReadId());
        } catch (Exception e) {
            Logger.log("Error in getUnreadMessageCountForUi: {}", e);
            DebugUtils.logException(e);
            count = 0;
        }
        return count;
    }

    /**
     * True when the message was already removed from the database, or when its contact reports
     * this history id as deleted. insertMessage and replaceMessage skip such messages, so they are
     * not written back.
     */
    public static boolean isInsertForbidden(final IMMessage message) {
        boolean insertForbidden = false;
        if (message.isRemovedFromDataBase() || message.getContact().isMessageDeleted(message.getHistoryId())) {
            Logger.log("Tried to insert deleted message: msgId={}, lastDeleted={}", message.getHistoryId(), message.getContact().getLastDeletedId());
            insertForbidden = true;
        }
        return insertForbidden;
    }

    /**
     * Returns null when inflation throws a RuntimeException. The offending row is then deleted, so
     * later queries do not meet it again.
     */
    private IMMessage inflateMessage(final IMContact contact, final MessageData data) {
        IMMessage message = null;
        try {
            message = messageController.inflate(contact, data);
        } catch (RuntimeException e) {
            Logger.log("Error in inflateMessage: {}", e.getMessage());
            DaoSessionProvider.Holder.get().messageDataDao.delete(data);
            DebugUtils.logException(e);
        }
        return message;
    }

    /**
     * Returns null both when no row has this id and when the load fails.
     */
    public static MessageMeta getMessageMeta(long id) {
        TaskExecutor.checkThread();
        MessageMeta meta;
        try {
            meta = DaoSessionProvider.Holder.get().messageMetaDao.load(id);
        } catch (Exception e) {
            Logger.log("Error in getMessageMetaSync: {}", e.getMessage());
            meta = null;
            DebugUtils.logException(e);
        }
        return meta;
    }

    /**
     * Same contract as getMessageMeta, for message groups.
     */
    public static MessageGroup getMessageGroup(long id) {
        TaskExecutor.checkThread();
        MessageGroup group;
        try {
            group = DaoSessionProvider.Holder.get().messageGroupDao.load(id);
        } catch (Exception e) {
            Logger.log("Error in getMessageGroupSync: {}", e.getMessage());
            group = null;
            DebugUtils.logException(e);
        }
        return group;
    }

    /**
     * Gathers cached messages whose group is the same instance as the message's group, compared by
     * reference. If none of them is the FIRST of the group, the cached set does not cover the
     * group's start, and the group is reloaded by contact, profile and group id.
     */
    List<IMMessage> collectGroup(IMMessage message, FastArrayList<IMMessage> messages) {
        final List<IMMessage> group = new ArrayList<IMMessage>();
        boolean hasFirst = false;
        for (int i = 0; i < messages.size; i++) {
            IMMessage currentMessage = messages.get(i);
            if (message.getGroup() == currentMessage.getGroup()) {
                group.add(currentMessage);
                if (currentMessage.getGroupingType() == IMMessage.GroupingType.FIRST) {
                    hasFirst = true;
                }
            }
        }
        // The cached messages don't start the group, so load the whole group from the database
        if (!hasFirst) {
            // Cached matches are dropped so that the reloaded rows are not listed twice.
            group.clear();
            final List<MessageData> datas = DaoSessionProvider.Holder.get().messageDataDao.queryBuilder()
                    .where(MessageDataDao.Properties.ContactId.eq(message.getContact().getContactId()))
                    .where(MessageDataDao.Properties.ProfileId.eq(message.getContact().getProfileId()))
                    .where(MessageDataDao.Properties.GroupId.eq(message.getGroup().id))
                    .build().list();
            for (MessageData data : datas) {
                group.add(messageController.inflate(message.getContact(), data));
            }
        }
        return group;
    }

    /**
     * Loads up to count rows of the given types and reverses the query's order when ascending is
     * false. It then inflates each row. Rows that fail to inflate are deleted and left out, so the
     * result can be shorter than the rows read. Any other failure gives an empty list.
     */
    public final List<IMMessage> queryMessages(final IMContact contact, final int count, final boolean ascending, final MessageType... messageTypes) {
        TaskExecutor.checkThread();
        try {
            final String profileId = contact.getProfileId();
            final String contactId = contact.getContactId();
            final List<MessageData> datas = historyQuery.queryMessages(profileId, contactId, count, messageTypes);
            if (!ascending) {
                // Collections.reverse works in place, so the list from historyQuery must be
                // modifiable.
                Collections.reverse(datas);
            }
            final List<IMMessage> messages = new ArrayList<IMMessage>(datas.size());
            for (final MessageData data : datas) {
                final IMMessage message = inflateMessage(contact, data);
                if (message != null) {
                    messages.add(message);
                }
            }
            return messages;

        } catch (Exception e) {
            Logger.log("queryMessagesByTypeSync error: {}", e.getMessage());
            DebugUtils.logException(e);
            return Collections.emptyList();
        }
    }

    public void updateMeta(final MessageMeta meta) {
        try {
            // A meta without an id has no row yet; it is skipped, not inserted.
            if (meta.id != null) {
                DaoSessionProvider.Holder.get().messageMetaDao.update(meta);
            }
        } catch (Exception e) {
            Logger.log("Error in updateMessageMeta: {}", e.getMessage());
            DebugUtils.logException(e);
        }
    }

    // callStack records where the update was requested, for the missing meta report
    void updateMessage(final IMMessage message, Runnable afterRun, Throwable callStack) {
        // Writes the message back only when its data already has a row id; a message that was
        // never inserted is left alone. afterRun runs in finally, so it fires whether the update
        // succeeded, was skipped or failed.
        try {
            final MessageData data = message.getData();
            if (data.id != null) {
                saveGroup(message);
                message.store(data);
                DaoSessionProvider.Holder.get().messageDataDao.update(data);
            }
        } catch (NoMetaException e2) {
            // The report bundles the tracker's debug states for this message (or "no debug
            // state"), its content type, its removal flag and the stack captured in callStack.
            final StringWriter stringWriter = new StringWriter();
            callStack.printStackTrace(new PrintWriter(stringWriter));
            StringBuilder append = new StringBuilder().append("Try to update message without meta; debugState:");
            final List debugState = debugTracker.debugStates.get(message);
            DebugUtils.logException(new IllegalStateException(append.append((debugState == null) ? "no debug state" : debugState.toString()).append("; message contentType:").append(message.getContentType().name()).append("; isRemovedFromDataBase:").append(message.isRemovedFromDataBase()).append(" originalStack:").append(stringWriter.toString()).toString(), e2));
        } catch (Exception e) {
            Logger.log("Error in updateMessagesSync: {}", e.getMessage());
            DebugUtils.logException(e);
        } finally {
            if (afterRun != null) {
                afterRun.run();
            }
        }
    }

    /**
     * Sets the delete-on-server flags and saves the data row immediately; no listener or
     * controller is told.
     */
    public void updateDeleteFlags(IMMessage message, boolean localDelete, boolean remoteDelete) {
        message.setNeedDeleteOnServer(localDelete, remoteDelete);

        DaoSessionProvider.Holder.get().messageDataDao.update(message.getData());
    }

    public void saveSenderName(String sender, String name) {
        // Null names are ignored. An unknown sender gets a new Person row, and a known one is
        // written only when the name differs.
        if (name != null) {
            final PersonDao dao = DaoSessionProvider.Holder.get().personDao;
            final Person person = dao.load(sender);
            if (person == null) {
                dao.insertOrReplace(new Person(sender, name));
            } else if (!person.name.equals(name)) {
                person.name = name;
                dao.update(person);
            }
        }
    }

    public final void updateMessageQuietly(final IMMessage msg) {
        // A fresh Throwable captures this caller's stack for any missing-meta report; there is no
        // afterRun.
        updateMessage(msg, null, new Throwable());
    }

    /**
     * Deletes every other member of the message's group and keeps the message itself. The list
     * remove matches by IMMessage.equals.
     */
    public void removeFromGroup(IMMessage message) {
        List<IMMessage> groupMessages = findGroupMessages(message);
        groupMessages.remove(message);
        deleteMessages(groupMessages, null);
    }

    /**
     * Unlike updateMessage, this writes no group row. The controller hears that the contact's
     * messages changed even when nothing was written or the meta was missing.
     */
    public void updateMessageData(IMMessage message) {
        MessageData data = message.getData();
        if (data.id != null) {
            try {
                message.store(data);

                final MessageDataDao dao = DaoSessionProvider.Holder.get().messageDataDao;
                dao.update(data);
            } catch (NoMetaException e) {
                StringWriter stringWriter = new StringWriter();
                e.printStackTrace(new PrintWriter(stringWriter));

                DebugUtils.logException(new IllegalStateException("Can't update without meta type:" + message.getContentType().name() + " deliveryStatus:" + message.getDeliveryStatus().toString() + " stackOriginal:" + stringWriter.toString(), e));
            }
        }
        messageController.onContactMessagesChanged(message.getContact());
    }

    /**
     * Deletes the data row by id and clears the in-memory ids: the data id, and the meta id for
     * media messages. Later updateMessage and updateMeta calls then skip them. Marking the message
     * removed from the database makes isInsertForbidden reject it from then on.
     */
    public void removeMessage(final IMMessage message) {
        TaskExecutor.checkThread();
        long messageId = message.getId();
        try {
            DaoSessionProvider.Holder.get().messageDataDao.deleteByKey(messageId);
            debugTracker.track(message, "removed");
            message.getData().id = null;
            if (message instanceof MediaMessage) {
                MessageMeta meta = ((MediaMessage) message).meta;
                TaskExecutor.checkThread();
                // A failed meta delete is only logged; the message is still marked removed and the
                // controller is told.
                try {
                    DaoSessionProvider.Holder.get().messageMetaDao.delete(meta);
                    meta.id = null;
                } catch (Exception e) {
                    Logger.log("Error in removeMessageMetaSync: {}", e.getMessage());
                    DebugUtils.logException(e);
                }
            }
            message.setRemovedFromDataBase(true);
            messageController.onMessageRemoved(message);
        } catch (Exception e) {
            Logger.log("Error in removeMessageMetaSync: {}", e.getMessage());
            DebugUtils.logException(e);
        }

    }

    /**
     * Marks each message deleted, then removes all of them from the message set of the first
     * message's contact and fires a single onChanged. Only that one contact's set is touched, so
     * the list should hold messages of a single contact. An empty list does nothing.
     */
    void deleteMessages(final List<IMMessage> messages, Runnable afterRun) {
        if (!messages.isEmpty()) {
            for (final IMMessage message : messages) {
                markDeleted(message);
            }
            final ICQContact imContact = messages.get(0).getContact();
            final com.cyrevia.mobile.controller.message.MessageController.MessageSet messageSet = messageController.messageSets.find(imContact);
            if (messageSet != null) {
                // Both removals happen under the set's lock. onChanged is called after the lock is
                // released.
                synchronized (messageSet) {
                    for (IMMessage message : messages) {
                        messageSet.visibleMessages.remove(message);
                        messageSet.loadedMessages.remove(message);
                    }
                }
                messageSet.onChanged();
            }
        }
    }

    /**
     * A grouped message takes its whole group with it, cached or reloaded through collectGroup; an
     * ungrouped message is handled alone. Either way the chat list is refreshed, and afterRun then
     * runs on the calling thread.
     */
    public void deleteMessage(final IMMessage message, Runnable afterRun) {
        // delete message group
        if (message.getGroup() != null) {
            List<IMMessage> groupMessages = findGroupMessages(message);
            deleteMessages(groupMessages, afterRun);
        } else {
            markDeleted(message);
            final ICQContact imContact = message.getContact();
            final com.cyrevia.mobile.controller.message.MessageController.MessageSet messageSet = messageController.messageSets.find(imContact);
            if (messageSet != null) {
                synchronized (messageSet) {
                    messageSet.visibleMessages.remove(message);
                    messageSet.loadedMessages.remove(message);
                }
                messageSet.onChanged();
            }
        }
        chatListUpdater.update(message.getContact());

        if (afterRun != null) {
            afterRun.run();
        }
    }

    public void updateData(final IMContact contact, final MessageData data) {
        // Saves the data row as it is, without calling store. The controller is told of the change
        // even when the row has no id and nothing was written.
        if (data.id != null) {
            DaoSessionProvider.Holder.get().messageDataDao.update(data);
        }
        messageController.onContactMessagesChanged(contact);
    }

    public void clearCache() {
        messageController.clear();
    }

    public void replaceMessage(final IMMessage message, final IMMessage other) {
        // Gives other's data the stored row of message, keeping the same row id. In one
        // transaction the old meta (if stored) and the old data rows are deleted, and other's data
        // takes the old id and is inserted. A forbidden message is left untouched, and a
        // constraint failure is reported with both request ids.
        try {
            if (!isInsertForbidden(message)) {
                // In a conference the replacement keeps the original sender.
                if (message.getContact().isConference()) {
                    other.setSender(message.getSender());
                }
                final MessageData data = other.getData();
                // store runs before the transaction, so a NoMetaException aborts before any row is
                // touched.
                other.store(data);
                // The new data takes over the old message's row id
                DaoSessionProvider.Holder.get().runInTx(new Runnable() {
                    @Override
                    public final void run() {
                        if (message instanceof MediaMessage) {
                            final MessageMeta meta = ((MediaMessage) message).meta;
                            if (meta.id != null) {
                                DaoSessionProvider.Holder.get().messageMetaDao.delete(meta);
                            }
                        }
                        DaoSessionProvider.Holder.get().messageDataDao.delete(message.getData());
                        message.setRemovedFromDataBase(true);
                        // If the old row was 42, other's data is inserted as 42 and the old
                        // entity's id becomes -1, so it no longer points at that row.
                        data.id = message.getId();
                        message.getData().id = -1L;
                        DaoSessionProvider.Holder.get().messageDataDao.insert(data);
                    }
                });
                debugTracker.track(message, "replaced");
            }
        } catch (NoMetaException e1) {
            Logger.log("Empty message meta: " + message, e1);
        } catch (SQLiteConstraintException e2) {
            DebugUtils.logException(new IllegalStateException("old reqId:" + message.getReqId() + " new reqId:" + other.getReqId(), e2));
        } catch (Exception e2) {
            Logger.log("Error in replaceMessageSync: {}", e2.getMessage());
            DebugUtils.logException(e2);
        }
    }

    /**
     * Returns null when no row has this id, when the row has no content, when inflation fails (the
     * row is then deleted), or on any error.
     */
    public final IMMessage queryMessageById(final IMContact contact, final long msgId) {
        try {
            final MessageData data = DaoSessionProvider.Holder.get().messageDataDao.load(msgId);
            if (data != null && data.content != null) {
                return inflateMessage(contact, data);
            }
        } catch (Exception e) {
            Logger.log("queryMessageByIdSync error: {}", e.getMessage());
            DebugUtils.logException(e);
        }
        return null;
    }

    /**
     * Stores the message on the database thread and shows it in its chat; the callback hears of it then.
     */
    public void save(final IMMessage message, final ru.pelraro.toolkit.Callback<IMMessage> callback) {
        // The callback runs on the database tasks thread right after addMessage, not on the
        // caller's thread.
        ThreadPool.getInstance().getDatabaseTasksThread().execute(new Runnable() {
            @Override
            public void run() {
                messageController.addMessage(message);
                callback.onComplete(message);
            }
        });
    }

    public Person getPerson(String sender) {
        // Loads a Person by sender key; null when there is none.
        return DaoSessionProvider.Holder.get().personDao.load(sender);
    }

}
