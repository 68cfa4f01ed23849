/*
 * Converts Person objects to and from rows of the PERSON table for greenDAO's AbstractDao, which
 * calls these overrides when it inserts, updates and loads. Column positions are fixed by
 * Properties, with sn at 0 and name at 1. They match the column order in createTable and the
 * 1-based bind indexes in bindValues. Because the key is the text sn rather than a row id, an
 * insert leaves the entity unchanged.
 */
package ru.pelraro.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * Maps Person rows to PERSON, keyed by the sender id.
 */
public class PersonDao extends AbstractDao<Person, String> {
    public static final String TABLENAME = "PERSON";

    public static class Properties {
        public static final Property Sn = new Property(0, String.class, "sn", true, "SN");
        public static final Property Name = new Property(1, String.class, "name", false, "NAME");
    }

    public PersonDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE 'PERSON' (" +
                "'SN' TEXT PRIMARY KEY NOT NULL," +
                "'NAME' TEXT);");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Person entity) {
        // Clearing first means a null field stays unbound and is stored as NULL, not as a value
        // bound earlier on the same statement. A null sn therefore reaches the NOT NULL key column
        // and the insert fails.
        stmt.clearBindings();
        if (entity.sn != null) {
            stmt.bindString(1, entity.sn);
        }
        if (entity.name != null) {
            stmt.bindString(2, entity.name);
        }
    }

    @Override
    protected String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : cursor.getString(offset);
    }

    @Override
    protected Person readEntity(Cursor cursor, int offset) {
        // The offset points at sn and offset + 1 at name, in Properties order. Each null check
        // keeps a NULL column as a null field.
        return new Person(
                cursor.isNull(offset) ? null : cursor.getString(offset),
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
    }

    @Override
    protected void readEntity(Cursor cursor, Person entity, int offset) {
        throw new UnsupportedOperationException();
    }

    @Override
    protected String updateKeyAfterInsert(Person entity, long rowId) {
        // The key is the sn the caller set, not the SQLite row id, so nothing is written back.
        return entity.sn;
    }

    @Override
    protected String getKey(Person entity) {
        // A null entity gives a null key instead of a NullPointerException.
        return entity != null ? entity.sn : null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
