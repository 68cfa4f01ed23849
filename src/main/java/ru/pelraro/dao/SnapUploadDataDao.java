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
    }

    public SnapUploadDataDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE 'SNAP_UPLOAD_DATA' (" +
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT);");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, SnapUploadData entity) {
        stmt.clearBindings();
        if (entity.id != null) {
            stmt.bindLong(1, entity.id);
        }
    }

    @Override
    protected Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    protected SnapUploadData readEntity(Cursor cursor, int offset) {
        return new SnapUploadData(
                cursor.isNull(offset) ? null : cursor.getLong(offset));
    }

    @Override
    protected void readEntity(Cursor cursor, SnapUploadData entity, int offset) {
        throw new UnsupportedOperationException();
    }

    @Override
    protected Long updateKeyAfterInsert(SnapUploadData entity, long rowId) {
        entity.id = rowId;
        return rowId;
    }

    @Override
    protected Long getKey(SnapUploadData entity) {
        return entity != null ? entity.id : null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
