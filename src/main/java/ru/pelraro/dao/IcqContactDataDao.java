/*
 * Converts IcqContactData objects to and from ICQ_CONTACT_DATA rows for the greenDAO base class.
 * Properties fixes each column's ordinal, bindValues writes each field at bind index ordinal plus
 * one, and readEntity reads it at cursor column offset plus ordinal; createTable declares the same
 * order. Inserted objects get their generated id written back and are attached, which is what
 * makes their own delete work.
 */
package ru.pelraro.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * Maps IcqContactData rows to ICQ_CONTACT_DATA.
 */
public class IcqContactDataDao extends AbstractDao<IcqContactData, Long> {
    public static final String TABLENAME = "ICQ_CONTACT_DATA";

    public static class Properties {
        public static final Property Id = new Property(0, Long.class, "id", true, "_id");
        public static final Property ProfileId = new Property(1, String.class, "profileId", false, "PROFILE_ID");
        public static final Property ContactId = new Property(2, String.class, "contactId", false, "CONTACT_ID");
        public static final Property Name = new Property(3, String.class, "name", false, "NAME");
        public static final Property Flags = new Property(4, Integer.TYPE, "flags", false, "FLAGS");
    }

    public IcqContactDataDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE 'ICQ_CONTACT_DATA' (" +
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT," +
                "'PROFILE_ID' TEXT," +
                "'CONTACT_ID' TEXT," +
                "'NAME' TEXT," +
                "'FLAGS' INTEGER NOT NULL);");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, IcqContactData entity) {
        // The statement can be reused for the next entity, and null fields below are skipped
        // rather than bound, so clearing first makes each skipped field SQL NULL instead of the
        // previous entity's value.
        stmt.clearBindings();
        // A null id stays unbound, so AUTOINCREMENT picks the key: if 7 is the largest id ever
        // used in the table, the new row gets 8.
        if (entity.id != null) {
            stmt.bindLong(1, entity.id);
        }
        if (entity.profileId != null) {
            stmt.bindString(2, entity.profileId);
        }
        if (entity.contactId != null) {
            stmt.bindString(3, entity.contactId);
        }
        if (entity.name != null) {
            stmt.bindString(4, entity.name);
        }
        // flags is a primitive and is always bound, which matches the NOT NULL FLAGS column.
        stmt.bindLong(5, entity.flags);
    }

    @Override
    protected void attachEntity(IcqContactData entity) {
        super.attachEntity(entity);
        // IcqContactData.delete checks this back-reference before it deletes.
        entity.dao = this;
    }

    @Override
    protected Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    protected IcqContactData readEntity(Cursor cursor, int offset) {
        // The constructor takes only the first three columns, so name and flags are set afterwards
        // from offsets 3 and 4.
        IcqContactData entity = new IcqContactData(
                cursor.isNull(offset) ? null : cursor.getLong(offset),
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1),
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.name = cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3);
        entity.flags = cursor.getInt(offset + 4);
        return entity;
    }

    @Override
    protected void readEntity(Cursor cursor, IcqContactData entity, int offset) {
        // Reading a row into an existing object is not supported; every call throws
        // UnsupportedOperationException.
        throw new UnsupportedOperationException();
    }

    @Override
    protected Long updateKeyAfterInsert(IcqContactData entity, long rowId) {
        // Stores the row id SQLite returned, so the same object can later be updated or deleted by
        // key.
        entity.id = rowId;
        return rowId;
    }

    @Override
    protected Long getKey(IcqContactData entity) {
        return entity != null ? entity.id : null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
