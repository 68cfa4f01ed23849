/*
 * Holds one message set per chat, each with a loaded and a visible list kept in history id order,
 * and is the way new messages enter them. addMessage stores a message the database does not have
 * yet, inserts it into both lists, tells the chat's listeners and updates the chat list. Outgoing
 * messages pass through the preprocessor, addMessage and the sender, while IMs fetched from the
 * server go through storeMessages, which skips rows already stored. A message whose upload is
 * running is held back from sending through the uploading set that onUploadStarted and send share.
 */
package com.cyrevia.mobile.controller.message;

import android.content.Context;
import android.content.Intent;

import com.cyrevia.mobile.client.chatlist.ChatListUpdater;
import com.cyrevia.mobile.controller.messages.MessagePreprocessor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import de.greenrobot.dao.query.WhereCondition;
import ru.pelraro.dao.MessageData;
import ru.pelraro.dao.MessageDataDao;
import ru.pelraro.instantmessanger.App;
import ru.pelraro.instantmessanger.AppPreferences;
import ru.pelraro.instantmessanger.DeliveryStatus;
import ru.pelraro.instantmessanger.IMMessage;
import ru.pelraro.instantmessanger.MessageType;
import ru.pelraro.instantmessanger.PopupRequests;
import ru.pelraro.instantmessanger.StickerDescription;
import ru.pelraro.instantmessanger.contacts.ICQContact;
import ru.pelraro.instantmessanger.contacts.IMContact;
import ru.pelraro.instantmessanger.dao.DaoSessionProvider;
import ru.pelraro.instantmessanger.flat.chat.PopupChatActivity;
import ru.pelraro.instantmessanger.history.MessageStorage;
import ru.pelraro.instantmessanger.icq.ICQProfile;
import ru.pelraro.jproto.wim.dto.RobustoMessage;
import ru.pelraro.jproto.wim.dto.response.Person;
import ru.pelraro.jproto.wim.dto.response.events.HistoryDialogState;
import ru.pelraro.instantmessanger.sharing.MediaMessage;
import ru.pelraro.toolkit.Callback;
import ru.pelraro.util.FastArrayList;
import ru.pelraro.util.concurrency.ThreadPool;

/**
 * Keeps each chat's messages in memory, stores new ones and hands outgoing ones to the sender.
 */
public class MessageController {
    private static MessageController instance;

    public final MessageSets messageSets = new MessageSets();
    /**
     * Messages whose file upload was started; send removes the entry, so each onUploadStarted
     * holds back exactly one send.
     */
    private final Set<IMMessage> uploading = Collections.newSetFromMap(new ConcurrentHashMap<IMMessage, Boolean>());
    private MessageSender sender;
    private MessageDebugTracker tracker;
    private ChatListUpdater chatListUpdater;
    private MessagePreprocessor preprocessor;

    /**
     * The instance is stored before its collaborators are fetched, so they may ask for it in turn.
     */
    public static synchronized MessageController getInstance(Context context) {
        if (instance == null) {
            instance = new MessageController();
            instance.tracker = MessageDebugTracker.getInstance(context);
            instance.chatListUpdater = ChatListUpdater.getInstance(context);
            instance.preprocessor = MessagePreprocessor.getInstance(context);
            instance.sender = MessageSender.getInstance(context);
        }
        return instance;
    }

    /**
     * Stores and shows the message, then sends it, unless its file upload is still running: the
     * upload sends it when done.
     */
    public void send(IMMessage message, Callback<IMMessage> callback) {
        // The preprocessor gives the message its request id before it is stored, so the stored row
        // and the later request carry the same id.
        preprocessor.process(message);
        addMessage(message);
        // remove returns true only when the message was marked as uploading, and the mark is used
        // up here.
        if (!uploading.remove(message)) {
            sender.send(message, callback);
        }
    }

    public void onUploadStarted(MediaMessage message) {
        uploading.add(message);
    }

    /**
     * Stores the message once (a media message's meta first) and adds it to its chat, before the
     * first one with a greater history id (one without an id goes last); a message the storage
     * refuses is left out.
     */
    public void addMessage(IMMessage message) {
        // A null row id means the message was never stored; a message that already has one is only
        // added to memory.
        if (message.getData().id == null) {
            if (message instanceof MediaMessage && ((MediaMessage) message).meta.id == null) {
                DaoSessionProvider.Holder.get().messageMetaDao.insert(((MediaMessage) message).meta);
            }
            // -1 from the storage means the row was not inserted, and the message then stays out
            // of memory too.
            if (MessageStorage.insertMessage(message) == -1) {
                return;
            }
            tracker.track(message, "added");
        }
        MessageSet set = messageSets.obtain(message.getContact());
        synchronized (set) {
            // The check and both inserts share the lock, so a message arriving here twice is added
            // once; listeners are told after the lock is released.
            if (set.loadedMessages.contains(message)) {
                return;
            }
            insert(set.loadedMessages, message);
            insert(set.visibleMessages, message);
        }
        set.onChanged();
        chatListUpdater.update(message.getContact());
    }

    /**
     * Finds the first element with a greater history id; setting at to that index also ends the
     * loop, since the loop needs i < at. For ids [5, 9, 12] and a new 10, i = 2 sets at = 2 and
     * the loop stops, giving [5, 9, 10, 12]. An equal id goes after the existing ones, and an id
     * of 0 or less is appended.
     */
    private static void insert(List<IMMessage> messages, IMMessage message) {
        int at = messages.size();
        for (int i = 0; message.getHistoryId() > 0 && i < at; i++) {
            if (messages.get(i).getHistoryId() > message.getHistoryId()) {
                at = i;
            }
        }
        messages.add(at, message);
    }

    /**
     * Stores and shows the IMs of a fetched dialog state that are not stored yet; a new incoming
     * one opens the popup for the chat, or goes to the open one (it is single-top), while no other
     * screen of the app is on top and popups are on. A new contact takes the name persons give.
     */
    public void onHistoryDialogState(ICQProfile profile, HistoryDialogState state) {
        // The name from persons is only used when the contact is created here.
        ICQContact contact = profile.findOrCreateContact(state.getContactId(), nameOf(state.getContactId(), state.getPersons()), true);
        if (storeMessages(contact, state.getOlderMsgId(), state.getMessages(), state.getPersons())
                && AppPreferences.isPopupEnabled && (App.getInstance().topActivity == null
                || App.getInstance().topActivity instanceof PopupChatActivity)) {
            Intent popup = new Intent(App.getInstance(), PopupChatActivity.class);
            PopupRequests.putContact(popup, contact);
            App.getInstance().startActivity(popup);
        }
    }

    /**
     * Stores and shows the IMs not stored yet (known by history id, an own one also by request
     * id), each following the one before, the first one prevId. An IM in the sticker form is a
     * sticker; a group chat's IM keeps its sender, who becomes a contact under the name persons
     * give (else its id). True when an incoming IM was new.
     */
    public synchronized boolean storeMessages(IMContact contact, long prevId, List<RobustoMessage> ims, List<Person> persons) {
        MessageDataDao dao = DaoSessionProvider.Holder.get().messageDataDao;
        ICQProfile profile = contact.getProfile();
        boolean incoming = false;
        for (RobustoMessage im : ims) {
            WhereCondition stored = MessageDataDao.Properties.HistoryId.eq(im.getHistoryId());
            // An own IM sent from here was stored before its history id was known, so a match on
            // its request id also counts as already stored.
            if (im.isOutgoing() && im.getReqId() != null) {
                stored = dao.queryBuilder().or(stored, MessageDataDao.Properties.ReqId.eq(im.getReqId()));
            }
            if (dao.queryBuilder().where(MessageDataDao.Properties.ProfileId.eq(profile.getProfileId()),
                    MessageDataDao.Properties.ContactId.eq(contact.getContactId()), stored).count() == 0) {
                MessageData data = new MessageData();
                // Content that parses as a sticker description makes a sticker message; anything
                // else is text.
                data.type = (StickerDescription.fromContent(im.getText()) != null ? MessageType.STICKER : MessageType.TEXT).value();
                data.content = im.getText();
                // The server time is multiplied by 1000, so 12 becomes 12000.
                data.timestamp = im.getTime() * 1000;
                data.historyId = im.getHistoryId();
                data.prevId = prevId;
                data.flags = im.isOutgoing() ? 0 : MessageData.FLAG_INCOMING;
                data.deliveryStatus = (im.isOutgoing() ? DeliveryStatus.SENT : DeliveryStatus.RECEIVED).ordinal();
                data.sender = im.getChatSender();
                if (data.sender != null && !im.isOutgoing()) {
                    profile.findOrCreateContact(data.sender, nameOf(data.sender, persons), true);
                }
                addMessage(MessageType.fromValue(data.type).create(data, contact));
                // Only a new IM counts, so an incoming IM that was already stored does not open
                // the popup.
                incoming |= !im.isOutgoing();
            }
            // prevId advances on every IM, stored or not, so each new row points at the IM just
            // before it in the list.
            prevId = im.getHistoryId();
        }
        return incoming;
    }

    /** The name persons give the id, or null. */
    private static String nameOf(String sn, List<Person> persons) {
        // There is no break, so when several persons share the id the last one's name is used.
        String name = null;
        for (Person person : persons) {
            if (sn.equals(person.getSn())) {
                name = person.getFriendly();
            }
        }
        return name;
    }

    public void handleMessage(IMMessage message) {
        addMessage(message);
    }

    /**
     * Drops the chat's messages from memory and the database; history up to the last stored id
     * counts as deleted.
     */
    public void clearChat(final IMContact contact) {
        // The set leaves memory and listeners hear of it right away, while the rows are deleted
        // later on the database thread.
        MessageSet set = messageSets.remove(MessageSets.key(contact));
        if (set != null) {
            set.onChanged();
        }
        ThreadPool.getInstance().getDatabaseTasksThread().execute(new Runnable() {
            @Override
            public void run() {
                MessageDataDao dao = DaoSessionProvider.Holder.get().messageDataDao;
                List<MessageData> last = dao.queryBuilder().where(MessageDataDao.Properties.ProfileId.eq(contact.getProfileId()))
                        .where(MessageDataDao.Properties.ContactId.eq(contact.getContactId()))
                        .orderDesc(MessageDataDao.Properties.HistoryId).limit(1).list();
                // lastDeletedId only grows, so clearing an already emptied chat never lowers it.
                if (!last.isEmpty() && last.get(0).historyId != null) {
                    contact.lastDeletedId = Math.max(contact.lastDeletedId, last.get(0).historyId);
                }
                // Rows are deleted only after the highest history id has been read from them.
                dao.queryBuilder().where(MessageDataDao.Properties.ProfileId.eq(contact.getProfileId()))
                        .where(MessageDataDao.Properties.ContactId.eq(contact.getContactId()))
                        .buildDelete().executeDeleteWithoutDetachingEntities();
            }
        });
        // The chat list is updated at once, before the background delete has run.
        chatListUpdater.update(contact);
    }

    public void collectMessages(IMContact contact, FastArrayList<IMMessage> messages) {
        MessageSet set = messageSets.find(contact);
        if (set != null) {
            // Copied under the set's lock, so the caller gets a consistent snapshot of the loaded
            // list.
            synchronized (set) {
                messages.addAll(set.loadedMessages);
            }
        }
    }

    /**
     * The message already in memory for this row, else a new one of the row's type.
     */
    public IMMessage inflate(IMContact contact, MessageData data) {
        MessageSet set = messageSets.find(contact);
        // A row without an id cannot match a message in memory, so it always gets a new message.
        if (set != null && data.id != null) {
            synchronized (set) {
                for (IMMessage message : set.loadedMessages) {
                    if (data.id.equals(message.getData().id)) {
                        return message;
                    }
                }
            }
        }
        return MessageType.fromValue(data.type).create(data, contact);
    }

    public void removeMessage(IMMessage message) {
        MessageSet set = messageSets.find(message.getContact());
        if (set != null) {
            synchronized (set) {
                set.visibleMessages.remove(message);
                set.loadedMessages.remove(message);
            }
            set.onChanged();
        }
    }

    public void onMessageRemoved(IMMessage message) {
        removeMessage(message);
    }

    public void onContactMessagesChanged(IMContact contact) {
        MessageSet set = messageSets.find(contact);
        if (set != null) {
            set.onChanged();
        }
    }

    /**
     * Drops every chat's set without telling any listener.
     */
    public void clear() {
        messageSets.clear();
    }

    /**
     * The message sets by chat.
     */
    public static final class MessageSets extends ConcurrentHashMap<String, MessageSet> {
        /**
         * Sets are keyed by profile id and contact id together, so equal contact ids under two
         * profiles get separate sets.
         */
        static String key(IMContact contact) {
            return contact.getProfileId() + '/' + contact.getContactId();
        }

        public MessageSet find(IMContact contact) {
            return get(key(contact));
        }

        /**
         * putIfAbsent keeps whichever set got in first, and reading it back makes racing callers
         * share that one set.
         */
        MessageSet obtain(IMContact contact) {
            MessageSet set = find(contact);
            if (set == null) {
                putIfAbsent(key(contact), new MessageSet(contact));
                set = find(contact);
            }
            return set;
        }
    }

    /**
     * One chat's messages in memory; lock the set while editing its lists.
     */
    public static final class MessageSet {
        final IMContact contact;
        /**
         * Both lists get each added message and lose each removed one; collectMessages and inflate
         * read only loadedMessages.
         */
        public final List<IMMessage> visibleMessages = new ArrayList<IMMessage>();
        public final List<IMMessage> loadedMessages = new ArrayList<IMMessage>();

        MessageSet(IMContact contact) {
            this.contact = contact;
        }

        /**
         * Tells the contact's listeners that the chat changed.
         */
        public void onChanged() {
            contact.changeNotifier.notifyChanged();
        }
    }
}
