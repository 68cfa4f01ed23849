/*
 * Converts MediaUploadInfo objects to and from MEDIA_UPLOAD_INFO rows for the greenDAO base class.
 * Properties assigns ordinals 0 to 14. bindValues binds each field at ordinal plus one and
 * readEntity reads it at offset plus ordinal, so these lists and the CREATE TABLE column order
 * must change together. Primitive fields map to NOT NULL columns and are always bound, while the
 * id and the four String columns may be NULL. Booleans are stored as INTEGER 1 or 0.
 */
package ru.pelraro.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * Maps MediaUploadInfo rows to MEDIA_UPLOAD_INFO.
 */
public class MediaUploadInfoDao extends AbstractDao<MediaUploadInfo, Long> {
    public static final String TABLENAME = "MEDIA_UPLOAD_INFO";

    public static class Properties {
        public static final Property Id = new Property(0, Long.class, "id", true, "_id");
        public static final Property StartTime = new Property(1, Long.TYPE, "startTime", false, "START_TIME");
        public static final Property FileSize = new Property(2, Long.TYPE, "fileSize", false, "FILE_SIZE");
        /**
         * A Boolean.TYPE property is stored in an INTEGER column, because SQLite has no boolean
         * column type.
         */
        public static final Property HasPreview = new Property(3, Boolean.TYPE, "hasPreview", false, "HAS_PREVIEW");
        public static final Property IsPublic = new Property(4, Boolean.TYPE, "isPublic", false, "IS_PUBLIC");
        public static final Property Width = new Property(5, Integer.TYPE, "width", false, "WIDTH");
        public static final Property Height = new Property(6, Integer.TYPE, "height", false, "HEIGHT");
        public static final Property Orientation = new Property(7, Integer.TYPE, "orientation", false, "ORIENTATION");
        public static final Property Url = new Property(8, String.class, "url", false, "URL");
        public static final Property ThumbUrl = new Property(9, String.class, "thumbUrl", false, "THUMB_URL");
        public static final Property IsLocal = new Property(10, Boolean.TYPE, "isLocal", false, "IS_LOCAL");
        public static final Property Duration = new Property(11, Integer.TYPE, "duration", false, "DURATION");
        public static final Property Language = new Property(12, String.class, "language", false, "LANGUAGE");
        public static final Property IsComplete = new Property(13, Boolean.TYPE, "isComplete", false, "IS_COMPLETE");
        public static final Property Path = new Property(14, String.class, "path", false, "PATH");
    }

    public MediaUploadInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(SQLiteDatabase db) {
        // There is no IF NOT EXISTS, so a second call on the same database throws.
        db.execSQL("CREATE TABLE 'MEDIA_UPLOAD_INFO' (" +
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT," +
                "'START_TIME' INTEGER NOT NULL," +
                "'FILE_SIZE' INTEGER NOT NULL," +
                "'HAS_PREVIEW' INTEGER NOT NULL," +
                "'IS_PUBLIC' INTEGER NOT NULL," +
                "'WIDTH' INTEGER NOT NULL," +
                "'HEIGHT' INTEGER NOT NULL," +
                "'ORIENTATION' INTEGER NOT NULL," +
                "'URL' TEXT," +
                "'THUMB_URL' TEXT," +
                "'IS_LOCAL' INTEGER NOT NULL," +
                "'DURATION' INTEGER NOT NULL," +
                "'LANGUAGE' TEXT," +
                "'IS_COMPLETE' INTEGER NOT NULL," +
                "'PATH' TEXT);");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, MediaUploadInfo entity) {
        // Null Strings below are skipped rather than bound, and a cleared parameter is NULL, so
        // clearing first keeps the previous entity's values out of a reused statement.
        stmt.clearBindings();
        if (entity.id != null) {
            // If id is not bound, SQLite picks the key, and updateKeyAfterInsert then copies it
            // into the entity.
            stmt.bindLong(1, entity.id);
        }
        stmt.bindLong(2, entity.startTime);
        stmt.bindLong(3, entity.fileSize);
        // true becomes 1 and false becomes 0. readEntity treats any nonzero value as true, so a
        // stored 2 would also read back as true.
        stmt.bindLong(4, entity.hasPreview ? 1L : 0L);
        stmt.bindLong(5, entity.isPublic ? 1L : 0L);
        stmt.bindLong(6, entity.width);
        stmt.bindLong(7, entity.height);
        stmt.bindLong(8, entity.orientation);
        if (entity.url != null) {
            stmt.bindString(9, entity.url);
        }
        if (entity.thumbUrl != null) {
            stmt.bindString(10, entity.thumbUrl);
        }
        stmt.bindLong(11, entity.isLocal ? 1L : 0L);
        stmt.bindLong(12, entity.duration);
        if (entity.language != null) {
            stmt.bindString(13, entity.language);
        }
        stmt.bindLong(14, entity.isComplete ? 1L : 0L);
        if (entity.path != null) {
            stmt.bindString(15, entity.path);
        }
    }

    @Override
    protected Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    protected MediaUploadInfo readEntity(Cursor cursor, int offset) {
        // Arguments go to the constructor by position, one per column: offset+3 is hasPreview,
        // offset+10 is isLocal and offset+13 is isComplete. With offset 0 and a row whose
        // HAS_PREVIEW is 0, hasPreview is false.
        return new MediaUploadInfo(
                cursor.isNull(offset) ? null : cursor.getLong(offset),
                cursor.getLong(offset + 1),
                cursor.getLong(offset + 2),
                cursor.getShort(offset + 3) != 0,
                cursor.getShort(offset + 4) != 0,
                cursor.getInt(offset + 5),
                cursor.getInt(offset + 6),
                cursor.getInt(offset + 7),
                cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8),
                cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9),
                cursor.getShort(offset + 10) != 0,
                cursor.getInt(offset + 11),
                cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12),
                cursor.getShort(offset + 13) != 0,
                cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
    }

    @Override
    protected void readEntity(Cursor cursor, MediaUploadInfo entity, int offset) {
        // Loading a row into an existing MediaUploadInfo is not supported, and every call throws
        // UnsupportedOperationException.
        throw new UnsupportedOperationException();
    }

    @Override
    protected Long updateKeyAfterInsert(MediaUploadInfo entity, long rowId) {
        // Writes the generated row id back into the entity so later updates and deletes can find
        // it by key, and returns the same value as the key.
        entity.id = rowId;
        return rowId;
    }

    @Override
    protected Long getKey(MediaUploadInfo entity) {
        // A null entity, or one that was never inserted and still has a null id, yields a null
        // key.
        return entity != null ? entity.id : null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        // Always true; id is a plain mutable field, and updateKeyAfterInsert relies on that when
        // it assigns it.
        return true;
    }
}
