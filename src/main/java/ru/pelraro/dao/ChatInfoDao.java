/*
 * A greenDAO mapping between ChatInfo and the CHAT_INFO table, with id kept in _id and locked kept
 * as an integer 0 or 1.
 */
package ru.pelraro.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * Maps ChatInfo rows to CHAT_INFO.
 */
public class ChatInfoDao extends AbstractDao<ChatInfo, Long> {
    public static final String TABLENAME = "CHAT_INFO";

    public static class Properties {
        /**
         * The first argument is the column position, matching offset and offset+1 in readEntity.
         */
        public static final Property Id = new Property(0, Long.class, "id", true, "_id");
        public static final Property Locked = new Property(1, Boolean.TYPE, "locked", false, "LOCKED");
    }

    public ChatInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(SQLiteDatabase db) {
        // Call only when the table is absent: the statement has no IF NOT EXISTS and fails if the
        // table already exists.
        db.execSQL("CREATE TABLE 'CHAT_INFO' (" +
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT," +
                "'LOCKED' INTEGER NOT NULL);");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, ChatInfo entity) {
        // Clearing first leaves parameter 1 as NULL when id is null, so AUTOINCREMENT assigns a
        // new key.
        stmt.clearBindings();
        if (entity.id != null) {
            stmt.bindLong(1, entity.id);
        }
        // Stored as 1 or 0; readEntity turns any nonzero value back into true.
        stmt.bindLong(2, entity.locked ? 1L : 0L);
    }

    @Override
    protected void attachEntity(ChatInfo entity) {
        super.attachEntity(entity);
        entity.dao = this;
    }

    @Override
    protected Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    protected ChatInfo readEntity(Cursor cursor, int offset) {
        return new ChatInfo(
                cursor.isNull(offset) ? null : cursor.getLong(offset),
                cursor.getShort(offset + 1) != 0);
    }

    @Override
    protected void readEntity(Cursor cursor, ChatInfo entity, int offset) {
        throw new UnsupportedOperationException();
    }

    @Override
    protected Long updateKeyAfterInsert(ChatInfo entity, long rowId) {
        // Writes the new row id into the entity, so id is no longer null after insert.
        entity.id = rowId;
        return rowId;
    }

    @Override
    protected Long getKey(ChatInfo entity) {
        // A null entity, or one never inserted, gives a null key.
        return entity != null ? entity.id : null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
