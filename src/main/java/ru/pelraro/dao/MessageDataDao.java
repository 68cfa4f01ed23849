/*
 * Converts MessageData objects to and from MESSAGE_DATA rows for the greenDAO base class. Property
 * ordinal n is bind index n+1 in bindValues and cursor column offset+n in readEntity, and
 * createTable lists the columns in the same order, so adding or moving a column means editing all
 * four places together. Wrapper and String fields are skipped when null, while primitive fields
 * are always bound into NOT NULL columns. After an insert, the generated id is copied back into
 * the entity.
 */
package ru.pelraro.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * Maps MessageData rows to MESSAGE_DATA.
 */
public class MessageDataDao extends AbstractDao<MessageData, Long> {
    public static final String TABLENAME = "MESSAGE_DATA";

    public static class Properties {
        public static final Property Id = new Property(0, Long.class, "id", true, "_id");
        public static final Property ProfileId = new Property(1, String.class, "profileId", false, "PROFILE_ID");
        public static final Property ContactId = new Property(2, String.class, "contactId", false, "CONTACT_ID");
        public static final Property Type = new Property(3, Integer.TYPE, "type", false, "TYPE");
        public static final Property Content = new Property(4, String.class, "content", false, "CONTENT");
        public static final Property ReqId = new Property(5, String.class, "reqId", false, "REQ_ID");
        public static final Property HistoryId = new Property(6, Long.class, "historyId", false, "HISTORY_ID");
        /**
         * timestamp is a primitive long stored in a NOT NULL column, so every message has one, and
         * it is 0 if never set.
         */
        public static final Property Timestamp = new Property(7, Long.TYPE, "timestamp", false, "TIMESTAMP");
        public static final Property PrevId = new Property(8, Long.class, "prevId", false, "PREV_ID");
        public static final Property DeliveryStatus = new Property(9, Integer.TYPE, "deliveryStatus", false, "DELIVERY_STATUS");
        public static final Property GroupingType = new Property(10, Integer.TYPE, "groupingType", false, "GROUPING_TYPE");
        public static final Property Flags = new Property(11, Integer.TYPE, "flags", false, "FLAGS");
        /**
         * MetaId and GroupId are plain nullable INTEGER columns with no constraint in this schema.
         */
        public static final Property MetaId = new Property(12, Long.class, "metaId", false, "META_ID");
        public static final Property GroupId = new Property(13, Long.class, "groupId", false, "GROUP_ID");
        public static final Property Sender = new Property(14, String.class, "sender", false, "SENDER");
        public static final Property DeleteFlags = new Property(15, Integer.TYPE, "deleteFlags", false, "DELETE_FLAGS");
    }

    public MessageDataDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(SQLiteDatabase db) {
        // Run this once per database; without IF NOT EXISTS, a repeat call throws because the
        // table already exists.
        db.execSQL("CREATE TABLE 'MESSAGE_DATA' (" +
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT," +
                "'PROFILE_ID' TEXT," +
                "'CONTACT_ID' TEXT," +
                "'TYPE' INTEGER NOT NULL," +
                "'CONTENT' TEXT," +
                "'REQ_ID' TEXT," +
                "'HISTORY_ID' INTEGER," +
                "'TIMESTAMP' INTEGER NOT NULL," +
                "'PREV_ID' INTEGER," +
                "'DELIVERY_STATUS' INTEGER NOT NULL," +
                "'GROUPING_TYPE' INTEGER NOT NULL," +
                "'FLAGS' INTEGER NOT NULL," +
                "'META_ID' INTEGER," +
                "'GROUP_ID' INTEGER," +
                "'SENDER' TEXT," +
                "'DELETE_FLAGS' INTEGER NOT NULL);");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, MessageData entity) {
        // A reused statement would otherwise keep the previous entity's values at indices that are
        // skipped below for null fields; a cleared index is stored as NULL.
        stmt.clearBindings();
        // A null id leaves the key to AUTOINCREMENT: if the highest id ever issued is 41, the new
        // row is 42, even if row 41 has since been deleted.
        if (entity.id != null) {
            stmt.bindLong(1, entity.id);
        }
        if (entity.profileId != null) {
            stmt.bindString(2, entity.profileId);
        }
        if (entity.contactId != null) {
            stmt.bindString(3, entity.contactId);
        }
        // type is bound unconditionally, so a MessageData built with the no-argument constructor
        // stores 0.
        stmt.bindLong(4, entity.type);
        if (entity.content != null) {
            stmt.bindString(5, entity.content);
        }
        if (entity.reqId != null) {
            stmt.bindString(6, entity.reqId);
        }
        if (entity.historyId != null) {
            stmt.bindLong(7, entity.historyId);
        }
        // Bound at index 8 because Timestamp has ordinal 7; the bind index is always the ordinal
        // plus one, up to 16 for DeleteFlags.
        stmt.bindLong(8, entity.timestamp);
        if (entity.prevId != null) {
            stmt.bindLong(9, entity.prevId);
        }
        stmt.bindLong(10, entity.deliveryStatus);
        stmt.bindLong(11, entity.groupingType);
        stmt.bindLong(12, entity.flags);
        if (entity.metaId != null) {
            stmt.bindLong(13, entity.metaId);
        }
        if (entity.groupId != null) {
            stmt.bindLong(14, entity.groupId);
        }
        if (entity.sender != null) {
            stmt.bindString(15, entity.sender);
        }
        stmt.bindLong(16, entity.deleteFlags);
    }

    @Override
    protected Long readKey(Cursor cursor, int offset) {
        // Reads the key from the first column of this entity's slice, at offset itself, and
        // returns null if that column is NULL.
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    protected MessageData readEntity(Cursor cursor, int offset) {
        // Constructor arguments follow column order: offset+7 is timestamp, read as a long. The
        // nullable Longs at offset+6 and offset+8 are checked with isNull first, because getLong
        // on NULL does not yield null and the absence would be lost.
        return new MessageData(
                cursor.isNull(offset) ? null : cursor.getLong(offset),
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1),
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2),
                cursor.getInt(offset + 3),
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4),
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5),
                cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6),
                cursor.getLong(offset + 7),
                cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8),
                cursor.getInt(offset + 9),
                cursor.getInt(offset + 10),
                cursor.getInt(offset + 11),
                cursor.isNull(offset + 12) ? null : cursor.getLong(offset + 12),
                cursor.isNull(offset + 13) ? null : cursor.getLong(offset + 13),
                cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14),
                cursor.getInt(offset + 15));
    }

    @Override
    protected void readEntity(Cursor cursor, MessageData entity, int offset) {
        // Reading into an existing MessageData is not supported; every call throws
        // UnsupportedOperationException.
        throw new UnsupportedOperationException();
    }

    @Override
    protected Long updateKeyAfterInsert(MessageData entity, long rowId) {
        // Copies the row id SQLite assigned into the entity and returns it as the key.
        entity.id = rowId;
        return rowId;
    }

    @Override
    protected Long getKey(MessageData entity) {
        // A null entity, or one never inserted, yields a null key.
        return entity != null ? entity.id : null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        // Always true; id is a plain mutable field that updateKeyAfterInsert assigns.
        return true;
    }
}
