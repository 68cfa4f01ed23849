/*
 * Holds one chat message row as public fields. The optional numbers historyId, prevId, metaId and
 * groupId are wrapper Longs so they can be absent, while the counters and codes are ints that
 * default to 0.
 */
package ru.pelraro.dao;

/**
 * A stored chat message row; flags bit FLAG_INCOMING marks incoming messages.
 */
public class MessageData {
    /**
     * This is a bit mask, not a value: test it with (flags & FLAG_INCOMING) != 0. Flags 3 counts
     * as incoming and flags 2 does not.
     */
    public static final int FLAG_INCOMING = 1;

    public Long id;
    public String profileId;
    public String contactId;
    public int type;
    public String content;
    public String reqId;
    public Long historyId;
    public long timestamp;
    public Long prevId;
    public int deliveryStatus;
    public int groupingType;
    public int flags;
    public Long metaId;
    public Long groupId;
    public String sender;
    public int deleteFlags;

    public MessageData() {}

    /**
     * Arguments are positional and follow column order. Several neighbouring parameters share a
     * type, so swapping two of them compiles without any warning.
     */
    public MessageData(Long id, String profileId, String contactId, int type, String content, String reqId, Long historyId, long timestamp, Long prevId,
                       int deliveryStatus, int groupingType, int flags, Long metaId, Long groupId, String sender, int deleteFlags) {
        this.id = id;
        this.profileId = profileId;
        this.contactId = contactId;
        this.type = type;
        this.content = content;
        this.reqId = reqId;
        this.historyId = historyId;
        this.timestamp = timestamp;
        this.prevId = prevId;
        this.deliveryStatus = deliveryStatus;
        this.groupingType = groupingType;
        this.flags = flags;
        this.metaId = metaId;
        this.groupId = groupId;
        this.sender = sender;
        this.deleteFlags = deleteFlags;
    }
}
