/*
 * Reads the messages of one profile and contact. countUnread runs a raw SQL count, while
 * queryMessages and findNextMessage build DAO queries on a shared profile-and-contact filter.
 */
package ru.pelraro.instantmessanger.history;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import de.greenrobot.dao.query.QueryBuilder;
import ru.pelraro.dao.MessageData;
import ru.pelraro.dao.MessageDataDao;
import ru.pelraro.instantmessanger.MessageType;
import ru.pelraro.instantmessanger.dao.DaoSessionProvider;

/**
 * Reads of a contact's stored messages.
 */
public class HistoryQuery {

    /**
     * Counts incoming messages after the last read history id.
     */
    public static int countUnread(String profileId, String contactId, long lastReadId) {
        // The flag test is a bitwise AND, so a row counts whenever its FLAGS has the incoming bit
        // set, whatever its other bits; only history ids strictly greater than lastReadId count.
        Cursor cursor = DaoSessionProvider.Holder.get().getDatabase().rawQuery("SELECT COUNT(*) FROM " + MessageDataDao.TABLENAME
                        + " WHERE PROFILE_ID = ? AND CONTACT_ID = ? AND HISTORY_ID > ? AND (FLAGS & ?) != 0",
                new String[]{profileId, contactId, String.valueOf(lastReadId), String.valueOf(MessageData.FLAG_INCOMING)});
        try {
            // An empty result gives 0, and the finally block closes the cursor even when reading
            // throws.
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    /**
     * The latest count messages of the given types (all types when none given), oldest first;
     * those of one time in history order.
     */
    public List<MessageData> queryMessages(String profileId, String contactId, int count, MessageType... types) {
        QueryBuilder<MessageData> builder = contactMessages(profileId, contactId);
        // With no types given, no type filter is added and every type matches.
        if (types.length > 0) {
            List<Integer> values = new ArrayList<Integer>(types.length);
            for (MessageType type : types) {
                values.add(type.value());
            }
            builder.where(MessageDataDao.Properties.Type.in(values));
        }
        // Sorting newest first and then limiting keeps the latest count rows, and the reverse puts
        // them oldest first. For example, timestamps 1 to 5 with count 3 give 5, 4, 3, reversed to
        // 3, 4, 5. Equal timestamps are ordered by history id, then by row id.
        List<MessageData> datas = builder.orderDesc(MessageDataDao.Properties.Timestamp, MessageDataDao.Properties.HistoryId, MessageDataDao.Properties.Id).limit(count).list();
        Collections.reverse(datas);
        return datas;
    }

    /**
     * The first stored message after the given history id, or null.
     */
    public MessageData findNextMessage(String profileId, String contactId, long historyId) {
        // Ascending order with limit(1) gives the lowest history id above the given one; unique
        // returns null when there is none.
        return contactMessages(profileId, contactId).where(MessageDataDao.Properties.HistoryId.gt(historyId))
                .orderAsc(MessageDataDao.Properties.HistoryId).limit(1).unique();
    }

    private static QueryBuilder<MessageData> contactMessages(String profileId, String contactId) {
        return DaoSessionProvider.Holder.get().messageDataDao.queryBuilder()
                .where(MessageDataDao.Properties.ProfileId.eq(profileId), MessageDataDao.Properties.ContactId.eq(contactId));
    }
}
