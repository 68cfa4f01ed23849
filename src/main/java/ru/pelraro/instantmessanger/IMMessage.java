/*
 * Holds one chat message in memory and copies it to and from a MessageData history row.
 * loadFromHistory reads the row: it turns null ids into 0, stored ordinals back into enums and bit
 * flags into booleans. store writes the same fields back, turning reqId 0 into null. Only
 * setDeleted and setNeedDeleteOnServer also change the row directly; other changes reach the row
 * only through store. Subclasses can add bits through parseFlags and updateFlagsForHistory.
 */
package ru.pelraro.instantmessanger;

import android.content.Context;

import ru.pelraro.core.AppComponents;
import ru.pelraro.dao.MessageData;
import ru.pelraro.dao.MessageGroup;
import ru.pelraro.instantmessanger.contacts.ICQContact;
import ru.pelraro.instantmessanger.contacts.IMContact;
import ru.pelraro.instantmessanger.history.MessageStorage;
import ru.pelraro.instantmessanger.icq.ICQProfile;

/**
 * A chat message and its history row. The row's flags hold direction and the deleted mark (bits
 * 0 and 2), its deleteFlags the deletes still to do (1 here, 2 on the server).
 */
public class IMMessage {
    /**
     * Bit 0 of the row's flags.
     */
    private static final int FLAG_INCOMING = 1;
    /**
     * Bit 2 of the row's flags.
     */
    private static final int FLAG_DELETED = 4;

    private final ICQContact contact;
    private final MessageType contentType;
    private MessageData data;
    private String content;
    private boolean incoming;
    private long timestamp;
    private long historyId;
    private long prevHistoryId;
    private long reqId;
    private String sender;
    private MessageGroup group;
    private GroupingType groupingType = GroupingType.NONE;
    private DeliveryStatus deliveryStatus;
    private boolean deleted;
    private boolean deleteLocal;
    private boolean deleteRemote;
    /**
     * Neither store nor loadFromHistory touches this field, so it only lives on this object.
     */
    private transient boolean removedFromDataBase;

    public IMMessage(MessageData data, IMContact contact) {
        this.contact = (ICQContact) contact;
        // The type comes from the first row and is final, so a later loadFromHistory never changes
        // it.
        this.contentType = MessageType.fromValue(data.type);
        loadFromHistory(data, contact);
    }

    protected IMMessage(IMContact contact, MessageType type, boolean incoming, String content, long time) {
        this(contact, type, incoming, content, time, 0);
    }

    public IMMessage(IMContact contact, MessageType type, boolean incoming, String content, long time, long historyId) {
        this.contact = (ICQContact) contact;
        this.contentType = type;
        this.incoming = incoming;
        this.content = content;
        // A time of 0 means now, by the server clock.
        this.timestamp = time != 0 ? time : App.getInstance().getServerTime();
        this.historyId = historyId;
        // An outgoing message starts as PENDING.
        this.deliveryStatus = incoming ? DeliveryStatus.RECEIVED : DeliveryStatus.PENDING;
        // The empty row makes getId return 0 until an id is set. It also gives setDeleted and
        // setNeedDeleteOnServer a row to write to before the first store.
        this.data = new MessageData();
    }

    public void loadFromHistory(MessageData data, IMContact contact) {
        this.data = data;
        this.content = data.content;
        this.timestamp = data.timestamp;
        this.historyId = data.historyId == null ? 0 : data.historyId;
        this.prevHistoryId = data.prevId == null ? 0 : data.prevId;
        // reqId is kept as text in the row; a value that is not a number makes parseLong throw
        // NumberFormatException.
        this.reqId = data.reqId == null ? 0 : Long.parseLong(data.reqId);
        this.sender = data.sender;
        this.group = data.groupId == null ? null : MessageStorage.getMessageGroup(data.groupId);
        // Stored ordinals index the enums directly, so an out-of-range value throws
        // ArrayIndexOutOfBoundsException.
        this.groupingType = GroupingType.values()[data.groupingType];
        this.deliveryStatus = DeliveryStatus.values()[data.deliveryStatus];
        // deleteFlags 3 sets both deleteLocal and deleteRemote, while 2 sets only deleteRemote.
        this.deleteLocal = (data.deleteFlags & 1) != 0;
        this.deleteRemote = (data.deleteFlags & 2) != 0;
        parseFlags(data.flags);
    }

    protected void parseFlags(int flags) {
        incoming = (flags & FLAG_INCOMING) != 0;
        deleted = (flags & FLAG_DELETED) != 0;
    }

    protected int updateFlagsForHistory() {
        // For example, an incoming message that is deleted gives 1 | 4 = 5.
        return (incoming ? FLAG_INCOMING : 0) | (deleted ? FLAG_DELETED : 0);
    }

    /**
     * Writes this message into the row; the row id is left as it is.
     */
    public void store(MessageData data) {
        ICQProfile profile = contact.getProfile();
        data.profileId = profile.getProfileId();
        data.contactId = contact.getContactId();
        data.type = contentType.value();
        data.content = getContent();
        data.timestamp = timestamp;
        data.historyId = historyId;
        data.prevId = prevHistoryId;
        // Mirrors loadFromHistory, so a reqId of 0 round-trips through a null column.
        data.reqId = reqId == 0 ? null : String.valueOf(reqId);
        data.sender = sender;
        data.groupId = group == null ? null : group.id;
        data.groupingType = groupingType.ordinal();
        data.deliveryStatus = deliveryStatus.ordinal();
        data.deleteFlags = (deleteLocal ? 1 : 0) | (deleteRemote ? 2 : 0);
        data.flags = updateFlagsForHistory();
    }

    public void remove() {
        AppComponents.messageHistory.removeMessage(this);
    }

    public ICQContact getContact() {
        return contact;
    }

    public MessageType getContentType() {
        return contentType;
    }

    public MessageData getData() {
        return data;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getQuotation() {
        return getContent();
    }

    public String getTextContent() {
        return getContent();
    }

    public CharSequence getDescriptionOrText(Context context) {
        return contentType.describe(context, this);
    }

    public long getId() {
        // 0 while the row has no id yet.
        return data.id == null ? 0 : data.id;
    }

    public boolean isIncoming() {
        return incoming;
    }

    public long getHistoryId() {
        return historyId;
    }

    public long getPrevHistoryId() {
        return prevHistoryId;
    }

    public long getLocalTimestamp() {
        // The offset is multiplied by 1000 against a millisecond timestamp. With timeOffset 3, a
        // timestamp of 10000 gives 7000.
        return timestamp - App.getInstance().timeOffset * 1000L;
    }

    public long getReqId() {
        return reqId;
    }

    public void setReqId(long reqId) {
        this.reqId = reqId;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    /**
     * The stored sender in a chat, else the contact for incoming and the profile for outgoing.
     */
    public String getSenderId() {
        if (sender != null) {
            return sender;
        }
        // Without a stored sender, an incoming message is from the contact and an outgoing one is
        // from the profile.
        return incoming ? contact.getContactId() : contact.getProfileId();
    }

    public String getFullSenderName() {
        IMContact senderContact = contact.getProfile().findContact(getSenderId());
        // Falls back to the raw sender id when the profile has no matching contact.
        return senderContact == null ? getSenderId() : senderContact.getDisplayName();
    }

    public boolean isMultichat() {
        return contact.isConference();
    }

    public MessageGroup getGroup() {
        return group;
    }

    public GroupingType getGroupingType() {
        return groupingType;
    }

    public DeliveryStatus getDeliveryStatus() {
        return deliveryStatus;
    }

    public void setDeliveryStatus(DeliveryStatus deliveryStatus) {
        this.deliveryStatus = deliveryStatus;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted() {
        deleted = true;
        // Marks the current row at once, so the bit is set even before the next store. Nothing
        // here clears it.
        data.flags |= FLAG_DELETED;
    }

    public void setNeedDeleteOnServer(boolean local, boolean remote) {
        deleteLocal = local;
        deleteRemote = remote;
        // Updates the row at once, using the same bits 1 and 2 that loadFromHistory decodes.
        data.deleteFlags = (local ? 1 : 0) | (remote ? 2 : 0);
    }

    public boolean isRemovedFromDataBase() {
        return removedFromDataBase;
    }

    public void setRemovedFromDataBase(boolean removed) {
        removedFromDataBase = removed;
    }

    public boolean isVideo() {
        return contentType.properties.isVideo();
    }

    public boolean isMedia() {
        // False in this class; a subclass can return true.
        return false;
    }

    public String getOriginalUrl() {
        return getContent();
    }

    @Override
    public String toString() {
        return "id: " + getId() + "; type: " + contentType + "; status: " + deliveryStatus;
    }

    public enum GroupingType {
        NONE, FIRST, MIDDLE, LAST
    }
}
