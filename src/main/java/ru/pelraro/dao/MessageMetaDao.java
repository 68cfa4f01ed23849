/*
 * Converts MessageMeta objects to and from MESSAGE_META rows for the greenDAO base class.
 * Properties fixes 27 ordinals from 0 to 26. bindValues binds ordinal n at index n+1 and
 * readEntity reads it at offset+n, and createTable declares the columns in that same order, so
 * every schema change touches all four. Reading is split: the first 25 columns go through the
 * constructor and the last two are assigned after it. Null Strings and Longs become SQL NULL,
 * primitives are always bound, and the single boolean is stored as 1 or 0.
 */
package ru.pelraro.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * Maps MessageMeta rows to MESSAGE_META.
 */
public class MessageMetaDao extends AbstractDao<MessageMeta, Long> {
    public static final String TABLENAME = "MESSAGE_META";

    public static class Properties {
        public static final Property Id = new Property(0, Long.class, "id", true, "_id");
        public static final Property Status = new Property(1, Integer.TYPE, "status", false, "STATUS");
        public static final Property Link = new Property(2, String.class, "link", false, "LINK");
        public static final Property LinkCode = new Property(3, String.class, "linkCode", false, "LINK_CODE");
        public static final Property FileId = new Property(4, String.class, "fileId", false, "FILE_ID");
        public static final Property LocalPath = new Property(5, String.class, "localPath", false, "LOCAL_PATH");
        public static final Property PreviewPath = new Property(6, String.class, "previewPath", false, "PREVIEW_PATH");
        public static final Property OriginalName = new Property(7, String.class, "originalName", false, "ORIGINAL_NAME");
        public static final Property MimeType = new Property(8, String.class, "mimeType", false, "MIME_TYPE");
        /**
         * FileSize and SnapTtl use Long.TYPE, a primitive long, so they are NOT NULL columns read
         * with getLong. UploadId uses Long.class and may be NULL.
         */
        public static final Property FileSize = new Property(9, Long.TYPE, "fileSize", false, "FILE_SIZE");
        public static final Property Width = new Property(10, Integer.TYPE, "width", false, "WIDTH");
        public static final Property Height = new Property(11, Integer.TYPE, "height", false, "HEIGHT");
        public static final Property Duration = new Property(12, Integer.TYPE, "duration", false, "DURATION");
        public static final Property State = new Property(13, Integer.TYPE, "state", false, "STATE");
        public static final Property Progress = new Property(14, Integer.TYPE, "progress", false, "PROGRESS");
        public static final Property UploadId = new Property(15, Long.class, "uploadId", false, "UPLOAD_ID");
        public static final Property PreviewUrl = new Property(16, String.class, "previewUrl", false, "PREVIEW_URL");
        public static final Property ThumbnailUrl = new Property(17, String.class, "thumbnailUrl", false, "THUMBNAIL_URL");
        public static final Property Caption = new Property(18, String.class, "caption", false, "CAPTION");
        public static final Property LinkPreview = new Property(19, String.class, "linkPreview", false, "LINK_PREVIEW");
        public static final Property SnapId = new Property(20, String.class, "snapId", false, "SNAP_ID");
        public static final Property SnapTtl = new Property(21, Long.TYPE, "snapTtl", false, "SNAP_TTL");
        /**
         * SnapViewed is the only boolean; SQLite has no boolean type, so it is an INTEGER holding
         * 1 or 0.
         */
        public static final Property SnapViewed = new Property(22, Boolean.TYPE, "snapViewed", false, "SNAP_VIEWED");
        public static final Property Origin = new Property(23, String.class, "origin", false, "ORIGIN");
        public static final Property SourceId = new Property(24, String.class, "sourceId", false, "SOURCE_ID");
        public static final Property SourceUri = new Property(25, String.class, "sourceUri", false, "SOURCE_URI");
        public static final Property SourceInfo = new Property(26, String.class, "sourceInfo", false, "SOURCE_INFO");
    }

    public MessageMetaDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(SQLiteDatabase db) {
        // Executed as one statement; without IF NOT EXISTS, it throws if MESSAGE_META already
        // exists.
        db.execSQL("CREATE TABLE 'MESSAGE_META' (" +
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT," +
                "'STATUS' INTEGER NOT NULL," +
                "'LINK' TEXT," +
                "'LINK_CODE' TEXT," +
                "'FILE_ID' TEXT," +
                "'LOCAL_PATH' TEXT," +
                "'PREVIEW_PATH' TEXT," +
                "'ORIGINAL_NAME' TEXT," +
                "'MIME_TYPE' TEXT," +
                "'FILE_SIZE' INTEGER NOT NULL," +
                "'WIDTH' INTEGER NOT NULL," +
                "'HEIGHT' INTEGER NOT NULL," +
                "'DURATION' INTEGER NOT NULL," +
                "'STATE' INTEGER NOT NULL," +
                "'PROGRESS' INTEGER NOT NULL," +
                "'UPLOAD_ID' INTEGER," +
                "'PREVIEW_URL' TEXT," +
                "'THUMBNAIL_URL' TEXT," +
                "'CAPTION' TEXT," +
                "'LINK_PREVIEW' TEXT," +
                "'SNAP_ID' TEXT," +
                "'SNAP_TTL' INTEGER NOT NULL," +
                "'SNAP_VIEWED' INTEGER NOT NULL," +
                "'ORIGIN' TEXT," +
                "'SOURCE_ID' TEXT," +
                "'SOURCE_URI' TEXT," +
                "'SOURCE_INFO' TEXT);");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, MessageMeta entity) {
        // The statement may be reused for the next entity, and null Strings are skipped rather
        // than bound. Without clearing, an entity with a null caption written after one with
        // caption "x" would keep index 19 bound to "x".
        stmt.clearBindings();
        // A null id stays unbound, so AUTOINCREMENT chooses a key never used before in this table,
        // and updateKeyAfterInsert copies it back.
        if (entity.id != null) {
            stmt.bindLong(1, entity.id);
        }
        stmt.bindLong(2, entity.status);
        if (entity.link != null) {
            stmt.bindString(3, entity.link);
        }
        if (entity.linkCode != null) {
            stmt.bindString(4, entity.linkCode);
        }
        if (entity.fileId != null) {
            stmt.bindString(5, entity.fileId);
        }
        if (entity.localPath != null) {
            stmt.bindString(6, entity.localPath);
        }
        if (entity.previewPath != null) {
            stmt.bindString(7, entity.previewPath);
        }
        if (entity.originalName != null) {
            stmt.bindString(8, entity.originalName);
        }
        if (entity.mimeType != null) {
            stmt.bindString(9, entity.mimeType);
        }
        // Indices 10 to 15 hold the primitives fileSize through progress. They are bound even when
        // 0, since their columns are NOT NULL.
        stmt.bindLong(10, entity.fileSize);
        stmt.bindLong(11, entity.width);
        stmt.bindLong(12, entity.height);
        stmt.bindLong(13, entity.duration);
        stmt.bindLong(14, entity.state);
        stmt.bindLong(15, entity.progress);
        // uploadId is a Long, so a null leaves index 16 unbound and stores NULL rather than 0.
        if (entity.uploadId != null) {
            stmt.bindLong(16, entity.uploadId);
        }
        if (entity.previewUrl != null) {
            stmt.bindString(17, entity.previewUrl);
        }
        if (entity.thumbnailUrl != null) {
            stmt.bindString(18, entity.thumbnailUrl);
        }
        if (entity.caption != null) {
            stmt.bindString(19, entity.caption);
        }
        if (entity.linkPreview != null) {
            stmt.bindString(20, entity.linkPreview);
        }
        if (entity.snapId != null) {
            stmt.bindString(21, entity.snapId);
        }
        // snapTtl is always bound, and stores 0 when it was never set.
        stmt.bindLong(22, entity.snapTtl);
        // true is stored as 1 and false as 0; readEntity maps any nonzero value back to true.
        stmt.bindLong(23, entity.snapViewed ? 1L : 0L);
        if (entity.origin != null) {
            stmt.bindString(24, entity.origin);
        }
        if (entity.sourceId != null) {
            stmt.bindString(25, entity.sourceId);
        }
        if (entity.sourceUri != null) {
            stmt.bindString(26, entity.sourceUri);
        }
        if (entity.sourceInfo != null) {
            // Index 27 is the last one and matches ordinal 26, SourceInfo.
            stmt.bindString(27, entity.sourceInfo);
        }
    }

    @Override
    protected Long readKey(Cursor cursor, int offset) {
        // The key is the first column of the entity's slice, at offset itself; a NULL there gives
        // null.
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    protected MessageMeta readEntity(Cursor cursor, int offset) {
        // Passes columns offset+0 through offset+24 to the constructor in order. Each nullable
        // column is tested with isNull first, so an absent value becomes null rather than a
        // default: a row with PREVIEW_URL NULL gives previewUrl null, while a row with SNAP_VIEWED
        // 0 gives snapViewed false.
        MessageMeta entity = new MessageMeta(
                cursor.isNull(offset) ? null : cursor.getLong(offset),
                cursor.getInt(offset + 1),
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2),
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3),
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4),
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5),
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6),
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7),
                cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8),
                cursor.getLong(offset + 9),
                cursor.getInt(offset + 10),
                cursor.getInt(offset + 11),
                cursor.getInt(offset + 12),
                cursor.getInt(offset + 13),
                cursor.getInt(offset + 14),
                cursor.isNull(offset + 15) ? null : cursor.getLong(offset + 15),
                cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16),
                cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17),
                cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18),
                cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19),
                cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20),
                cursor.getLong(offset + 21),
                cursor.getShort(offset + 22) != 0,
                cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23),
                cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24));
        // The constructor stops at sourceId, so the two trailing columns, offset+25 and offset+26,
        // are assigned here; without these lines, both fields would be null on every load.
        entity.sourceUri = cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25);
        entity.sourceInfo = cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26);
        return entity;
    }

    @Override
    protected void readEntity(Cursor cursor, MessageMeta entity, int offset) {
        // Filling an existing MessageMeta from a row is not supported; every call throws
        // UnsupportedOperationException.
        throw new UnsupportedOperationException();
    }

    @Override
    protected Long updateKeyAfterInsert(MessageMeta entity, long rowId) {
        // Writes the row id SQLite assigned into the entity, so later updates and deletes by key
        // reach this row, and returns it as the key.
        entity.id = rowId;
        return rowId;
    }

    @Override
    protected Long getKey(MessageMeta entity) {
        // A null entity, or one never inserted, yields a null key.
        return entity != null ? entity.id : null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        // Always true; id is a plain mutable field that updateKeyAfterInsert assigns.
        return true;
    }
}
