/*
 * Converts SnapUploadData objects to and from SNAP_UPLOAD_DATA rows for greenDAO's AbstractDao.
 * The column order in Properties (id, duration, ttl, parameters, settings) is the order
 * createTable declares. bindValues binds in that same order at indexes 1 to 5, and readEntity
 * reads it from the cursor offset. The key is the SQLite row id: the insert generates it and
 * updateKeyAfterInsert copies it into the entity.
 */
package ru.pelraro.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * Maps SnapUploadData rows to SNAP_UPLOAD_DATA.
 */
public class SnapUploadDataDao extends AbstractDao<SnapUploadData, Long> {
    public static final String TABLENAME = "SNAP_UPLOAD_DATA";

    public static class Properties {
        public static final Property Id = new Property(0, Long.class, "id", true, "_id");
        public static final Property Duration = new Property(1, int.class, "duration", false, "DURATION");
        public static final Property Ttl = new Property(2, long.class, "ttl", false, "TTL");
        public static final Property Parameters = new Property(3, String.class, "parameters", false, "PARAMETERS");
        public static final Property Settings = new Property(4, String.class, "settings", false, "SETTINGS");
    }

    public SnapUploadDataDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE 'SNAP_UPLOAD_DATA' (" +
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT," +
                "'DURATION' INTEGER NOT NULL," +
                "'TTL' INTEGER NOT NULL," +
                "'PARAMETERS' TEXT," +
                "'SETTINGS' TEXT);");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, SnapUploadData entity) {
        stmt.clearBindings();
        // With a null id the first parameter stays NULL, so SQLite assigns the next row id; an id
        // that is set is stored as given.
        if (entity.id != null) {
            stmt.bindLong(1, entity.id);
        }
        // duration and ttl are primitives, so they are always bound, matching their NOT NULL
        // columns.
        stmt.bindLong(2, entity.duration);
        stmt.bindLong(3, entity.ttl);
        if (entity.parameters != null) {
            stmt.bindString(4, entity.parameters);
        }
        if (entity.settings != null) {
            stmt.bindString(5, entity.settings);
        }
    }

    @Override
    protected Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    protected SnapUploadData readEntity(Cursor cursor, int offset) {
        // Offsets follow the Properties order. duration and ttl are read without null checks
        // because their columns are NOT NULL.
        return new SnapUploadData(
                cursor.isNull(offset) ? null : cursor.getLong(offset),
                cursor.getInt(offset + 1),
                cursor.getLong(offset + 2),
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3),
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
    }

    @Override
    protected void readEntity(Cursor cursor, SnapUploadData entity, int offset) {
        throw new UnsupportedOperationException();
    }

    @Override
    protected Long updateKeyAfterInsert(SnapUploadData entity, long rowId) {
        // Writing the row id into the entity lets later updates and deletes find the row. For
        // example, an insert that gets row id 7 leaves entity.id at 7 and returns 7.
        entity.id = rowId;
        return rowId;
    }

    @Override
    protected Long getKey(SnapUploadData entity) {
        // A null entity gives a null key instead of a NullPointerException.
        return entity != null ? entity.id : null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
