/*
 * Maps LiveChatHome entities to the LIVE_CHAT_HOME table through greenDAO's AbstractDao.
 * Properties, createTable, bindValues and readEntity all use the column order _id, SN, NAME,
 * BUDDY_ICON, FLAGS, CHAT_INFO_ID. The DAO keeps the DaoSession it was built with and hands it to
 * each attached entity, so LiveChatHome.getChatInfo can load the related ChatInfo. After an
 * insert, the SQLite row id is written back into the entity's id.
 */
package ru.pelraro.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

public class LiveChatHomeDao extends AbstractDao {

    public static final TableInfo tableInfo = new TableInfo() {
        private final Property[] columns = {Properties.id, Properties.sn, Properties.name, Properties.buddyIcon, Properties.flags,
                Properties.chatInfoId};

        @Override
        public final String getTableName() {
            return "LIVE_CHAT_HOME";
        }

        @Override
        public final Property[] getProperties() {
            return this.columns.clone();
        }

        @Override
        public final Class<LiveChatHomeDao> getDaoClass() {
            return LiveChatHomeDao.class;
        }
    };
    public static final String TABLENAME = "LIVE_CHAT_HOME";
    /**
     * Kept so attachEntity can give entities a session; attachEntity also handles it being null.
     */
    private DaoSession daoSession;

    public static class Properties {
        public static final Property buddyIcon = new Property(3, String.class, "buddyIcon", false, "BUDDY_ICON");
        public static final Property chatInfoId = new Property(5, Long.TYPE, "chatInfoId", false, "CHAT_INFO_ID");
        public static final Property flags = new Property(4, Integer.TYPE, "flags", false, "FLAGS");
        public static final Property id = new Property(0, Long.class, "id", true, "_id");
        public static final Property name = new Property(2, String.class, "name", false, "NAME");
        public static final Property sn = new Property(1, String.class, "sn", false, "SN");
    }

    public LiveChatHomeDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /**
     * SN and NAME are NOT NULL. CHAT_INFO_ID is NOT NULL UNIQUE, so at most one row can point at a
     * given chat info id, and a second insert with the same id fails.
     */
    public static void createTable(SQLiteDatabase db) {
        db.execSQL(new StringBuilder("CREATE TABLE ").append("")
                .append("'").append("LIVE_CHAT_HOME")
                .append("' ('").append("_id")
                .append("' INTEGER PRIMARY KEY AUTOINCREMENT ,'").append("SN")
                .append("' TEXT NOT NULL ,'").append("NAME")
                .append("' TEXT NOT NULL ,'").append("BUDDY_ICON")
                .append("' TEXT,'").append("FLAGS")
                .append("' INTEGER NOT NULL ,'").append("CHAT_INFO_ID")
                .append("' INTEGER NOT NULL UNIQUE );").toString());
    }

    public static void dropTable(SQLiteDatabase db) {
        db.execSQL(new StringBuilder("DROP TABLE IF EXISTS '").append("LIVE_CHAT_HOME").append("'").toString());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Object entity) {
        LiveChatHome home = (LiveChatHome) entity;
        // Resets parameters to NULL, so a null id or buddyIcon is stored as NULL instead of a
        // value left over from an earlier bind.
        stmt.clearBindings();
        Long id = home.id;
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // sn and name are bound without a null check. Android's bindString rejects null with
        // IllegalArgumentException, so both must be set before insert, as their NOT NULL columns
        // also require.
        stmt.bindString(2, home.sn);
        stmt.bindString(3, home.name);
        String buddyIcon = home.buddyIcon;
        if (buddyIcon != null) {
            stmt.bindString(4, buddyIcon);
        }
        stmt.bindLong(5, home.flags);
        stmt.bindLong(6, home.chatInfoId);
    }

    @Override
    protected final Object updateKeyAfterInsert(Object entity, long rowId) {
        ((LiveChatHome) entity).id = Long.valueOf(rowId);
        return Long.valueOf(rowId);
    }

    @Override
    protected final void attachEntity(Object entity) {
        LiveChatHome home = (LiveChatHome) entity;
        // After the base attach, stores this DAO's session and that session's liveChatHomeDao in
        // the entity. With no session, both stay null, and getChatInfo throws DaoException when it
        // needs to load.
        super.attachEntity(home);
        DaoSession daoSession = this.daoSession;
        home.daoSession = daoSession;
        home.dao = daoSession != null ? daoSession.liveChatHomeDao : null;
    }

    @Override
    public final Object getKey(Object _entity) {
        Long id;
        LiveChatHome entity = (LiveChatHome) _entity;
        if (entity != null) {
            id = entity.id;
        } else {
            id = null;
        }
        return id;
    }

    @Override
    public final Object readEntity(Cursor cursor, int offset) {
        // sn and name are read without isNull because their columns are NOT NULL; besides _id,
        // buddyIcon is the only nullable value.
        return new LiveChatHome(cursor.isNull(0) ? null : Long.valueOf(cursor.getLong(0)), cursor.getString(1), cursor.getString(2), cursor.isNull(3) ? null : cursor.getString(3), cursor.getInt(4), cursor.getLong(5));
    }

    @Override
    public final Object readKey(Cursor cursor, int offset) {
        return cursor.isNull(0) ? null : Long.valueOf(cursor.getLong(0));
    }

    @Override
    protected final void readEntity(Cursor cursor, Object entity, int offset) {
        throw new UnsupportedOperationException();
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
