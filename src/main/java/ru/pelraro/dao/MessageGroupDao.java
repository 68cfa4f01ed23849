/*
 * Converts MessageGroup objects to and from MESSAGE_GROUP rows for the greenDAO base class, using
 * two columns: the id at ordinal 0 and TEXT at ordinal 1. bindValues and readEntity use the same
 * ordinals. An insert with a null id lets SQLite choose the key, which is then written back into
 * the object.
 */
package ru.pelraro.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * Maps MessageGroup rows to MESSAGE_GROUP.
 */
public class MessageGroupDao extends AbstractDao<MessageGroup, Long> {
    public static final String TABLENAME = "MESSAGE_GROUP";

    public static class Properties {
        public static final Property Id = new Property(0, Long.class, "id", true, "_id");
        public static final Property Text = new Property(1, String.class, "text", false, "TEXT");
    }

    public MessageGroupDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(SQLiteDatabase db) {
        // TEXT is nullable, so a group without text is stored as NULL and read back as null.
        db.execSQL("CREATE TABLE 'MESSAGE_GROUP' (" +
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT," +
                "'TEXT' TEXT);");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, MessageGroup entity) {
        // Clearing first makes a null text stored as NULL rather than as a value left on a reused
        // statement.
        stmt.clearBindings();
        if (entity.id != null) {
            stmt.bindLong(1, entity.id);
        }
        if (entity.text != null) {
            stmt.bindString(2, entity.text);
        }
    }

    @Override
    protected Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    protected MessageGroup readEntity(Cursor cursor, int offset) {
        return new MessageGroup(
                cursor.isNull(offset) ? null : cursor.getLong(offset),
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
    }

    @Override
    protected void readEntity(Cursor cursor, MessageGroup entity, int offset) {
        // Every call throws UnsupportedOperationException; rows are loaded only into new objects.
        throw new UnsupportedOperationException();
    }

    @Override
    protected Long updateKeyAfterInsert(MessageGroup entity, long rowId) {
        // Puts the generated row id into the entity and returns it as the key.
        entity.id = rowId;
        return rowId;
    }

    @Override
    protected Long getKey(MessageGroup entity) {
        return entity != null ? entity.id : null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
