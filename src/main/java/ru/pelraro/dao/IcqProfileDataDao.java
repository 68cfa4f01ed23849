/*
 * Persists ICQ profile records in the ICQ_PROFILE_DATA table through greenDAO's AbstractDao.
 * createTable and dropTable manage the schema. bindValues copies an entity's 31 fields into
 * statement parameters 1–31, and readEntity rebuilds an entity from cursor columns 0–30.
 * updateKeyAfterInsert writes the row id SQLite assigned back into the entity. Fields with wrapper
 * types map to nullable columns and are left unbound when null; the three primitive int fields map
 * to NOT NULL columns and are always bound. tableInfo gives other code the table name, the
 * properties in column order and the DAO class.
 */
package ru.pelraro.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * Maps IcqProfileData rows to the ICQ_PROFILE_DATA table. Column order is fixed in four places
 * that must agree: the Property ordinals, the CREATE TABLE column list, the 1-based bind indices
 * in bindValues, and the 0-based cursor indices in readEntity.
 */
public class IcqProfileDataDao extends AbstractDao {

    /**
     * Describes the table to code that works from TableInfo: its name, its properties in column
     * order and the DAO class that maps it.
     */
    public static final TableInfo tableInfo = new TableInfo() {
        // Listed in ordinal order 0 to 30, which differs from the order the Property fields are
        // declared in Properties; getProperties hands out this order, so it must follow the
        // ordinals.
        private final Property[] columns = {Properties.id, Properties.profileId, Properties.password, Properties.uin, Properties.nickname, Properties.sessionKey,
                Properties.token, Properties.robustoToken, Properties.robustoClientId, Properties.webApiUrl, Properties.aimsid, Properties.fetchUrl, Properties.expectedSeqNum,
                Properties.receivedSeqNum, Properties.connectivityState, Properties.flags, Properties.attachedPhone, Properties.status, Properties.extStatusIndex,
                Properties.extStatusText, Properties.summaryLastUpdated, Properties.summaryGender, Properties.summaryBirthDate, Properties.summaryFirstName,
                Properties.summaryLastName, Properties.summaryCountry, Properties.summaryCity, Properties.summaryAbout,
                Properties.absyncDigest, Properties.avatarExpr, Properties.avatarColor};

        @Override
        public final String getTableName() {
            return "ICQ_PROFILE_DATA";
        }

        @Override
        public final Property[] getProperties() {
            // The clone gives each caller its own array, so a caller that sorts or overwrites
            // entries cannot change the column order other callers see; the Property objects
            // inside are still shared, since clone is shallow.
            return this.columns.clone();
        }

        @Override
        public final Class<IcqProfileDataDao> getDaoClass() {
            return IcqProfileDataDao.class;
        }
    };
    /**
     * Same literal as getTableName, createTable and dropTable, so renaming the table means
     * changing all four.
     */
    public static final String TABLENAME = "ICQ_PROFILE_DATA";

    /**
     * Each Property takes the column ordinal, the Java type, a property name, a primary-key flag
     * and the column name. Long and Integer mark nullable values, and Integer.TYPE marks the
     * primitive int fields whose columns are NOT NULL. Only id has the primary-key flag set.
     */
    public static class Properties {
        public static final Property aimsid = new Property(10, String.class, "aimsid", false, "AIMSID");
        public static final Property attachedPhone = new Property(16, String.class, "attachedPhone", false, "ATTACHED_PHONE");
        public static final Property avatarColor = new Property(30, Integer.class, "avatarColor", false, "AVATAR_COLOR");
        public static final Property avatarExpr = new Property(29, String.class, "avatarExpr", false, "AVATAR_EXPR");
        public static final Property connectivityState = new Property(14, String.class, "connectivityState", false, "CONNECTIVITY_STATE");
        public static final Property expectedSeqNum = new Property(12, Integer.TYPE, "expectedSeqNum", false, "EXPECTED_SEQ_NUM");
        public static final Property extStatusIndex = new Property(18, Integer.class, "extStatusIndex", false, "EXT_STATUS_INDEX");
        public static final Property extStatusText = new Property(19, String.class, "extStatusText", false, "EXT_STATUS_TEXT");
        public static final Property fetchUrl = new Property(11, String.class, "fetchUrl", false, "FETCH_URL");
        public static final Property flags = new Property(15, Integer.TYPE, "flags", false, "FLAGS");
        public static final Property id = new Property(0, Long.class, "id", true, "_id");
        public static final Property nickname = new Property(4, String.class, "nickname", false, "NICKNAME");
        public static final Property password = new Property(2, String.class, "password", false, "PASSWORD");
        public static final Property profileId = new Property(1, String.class, "profileId", false, "PROFILE_ID");
        public static final Property receivedSeqNum = new Property(13, Integer.TYPE, "receivedSeqNum", false, "RECEIVED_SEQ_NUM");
        public static final Property robustoClientId = new Property(8, Long.class, "robustoClientId", false, "ROBUSTO_CLIENT_ID");
        public static final Property robustoToken = new Property(7, String.class, "robustoToken", false, "ROBUSTO_TOKEN");
        public static final Property sessionKey = new Property(5, String.class, "sessionKey", false, "SESSION_KEY");
        public static final Property status = new Property(17, String.class, "status", false, "STATUS");
        public static final Property summaryAbout = new Property(27, String.class, "summaryAbout", false, "SUMMARY_ABOUT");
        public static final Property summaryBirthDate = new Property(22, Long.class, "summaryBirthDate", false, "SUMMARY_BIRTH_DATE");
        public static final Property summaryCity = new Property(26, String.class, "summaryCity", false, "SUMMARY_CITY");
        public static final Property summaryCountry = new Property(25, String.class, "summaryCountry", false, "SUMMARY_COUNTRY");
        public static final Property summaryFirstName = new Property(23, String.class, "summaryFirstName", false, "SUMMARY_FIRST_NAME");
        public static final Property summaryGender = new Property(21, String.class, "summaryGender", false, "SUMMARY_GENDER");
        public static final Property absyncDigest = new Property(28, String.class, "ABSyncDigest", false, "ABSYNC_DIGEST");
        public static final Property summaryLastName = new Property(24, String.class, "summaryLastName", false, "SUMMARY_LAST_NAME");
        public static final Property summaryLastUpdated = new Property(20, Long.class, "summaryLastUpdated", false, "SUMMARY_LAST_UPDATED");
        public static final Property token = new Property(6, String.class, "token", false, "TOKEN");
        public static final Property uin = new Property(3, String.class, "uin", false, "UIN");
        public static final Property webApiUrl = new Property(9, String.class, "webApiUrl", false, "WEB_API_URL");
    }

    /**
     * Unlike LiveChatHomeDao, it keeps no session reference and does not override attachEntity, so
     * entities loaded here get no session wiring.
     */
    public IcqProfileDataDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Names are wrapped in single quotes. _id is INTEGER PRIMARY KEY AUTOINCREMENT, so SQLite
     * never reuses a deleted row's id. PROFILE_ID is UNIQUE, so a second row with an existing
     * non-null profile id fails, while several NULL profile ids are allowed. Only the int-field
     * columns carry NOT NULL. Without IF NOT EXISTS, the statement fails if the table is already
     * there.
     */
    public static void createTable(SQLiteDatabase db) {
        db.execSQL(new StringBuilder("CREATE TABLE ").append("")
                .append("'").append("ICQ_PROFILE_DATA")
                .append("' ('").append("_id")
                .append("' INTEGER PRIMARY KEY AUTOINCREMENT ,'").append("PROFILE_ID")
                .append("' TEXT UNIQUE ,'").append("PASSWORD")
                .append("' TEXT,'").append("UIN")
                .append("' TEXT,'").append("NICKNAME")
                .append("' TEXT,'").append("SESSION_KEY")
                .append("' TEXT,'").append("TOKEN")
                .append("' TEXT,'").append("ROBUSTO_TOKEN")
                .append("' TEXT,'").append("ROBUSTO_CLIENT_ID")
                .append("' INTEGER,'").append("WEB_API_URL")
                .append("' TEXT,'").append("AIMSID")
                .append("' TEXT,'").append("FETCH_URL")
                .append("' TEXT,'").append("EXPECTED_SEQ_NUM")
                .append("' INTEGER NOT NULL ,'").append("RECEIVED_SEQ_NUM")
                .append("' INTEGER NOT NULL ,'").append("CONNECTIVITY_STATE")
                .append("' TEXT,'").append("FLAGS")
                .append("' INTEGER NOT NULL ,'").append("ATTACHED_PHONE")
                .append("' TEXT,'").append("STATUS")
                .append("' TEXT,'").append("EXT_STATUS_INDEX")
                .append("' INTEGER,'").append("EXT_STATUS_TEXT")
                .append("' TEXT,'").append("SUMMARY_LAST_UPDATED")
                .append("' INTEGER,'").append("SUMMARY_GENDER")
                .append("' TEXT,'").append("SUMMARY_BIRTH_DATE")
                .append("' INTEGER,'").append("SUMMARY_FIRST_NAME")
                .append("' TEXT,'").append("SUMMARY_LAST_NAME")
                .append("' TEXT,'").append("SUMMARY_COUNTRY")
                .append("' TEXT,'").append("SUMMARY_CITY")
                .append("' TEXT,'").append("SUMMARY_ABOUT")
                .append("' TEXT,'").append("ABSYNC_DIGEST")
                .append("' TEXT,'").append("AVATAR_EXPR")
                .append("' TEXT,'").append("AVATAR_COLOR")
                .append("' INTEGER);").toString());
    }

    /**
     * IF EXISTS makes this harmless when the table is absent; calling it before createTable
     * rebuilds the table and discards every stored row.
     */
    public static void dropTable(SQLiteDatabase db) {
        db.execSQL(new StringBuilder("DROP TABLE IF EXISTS '").append("ICQ_PROFILE_DATA").append("'").toString());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Object entity) {
        // The cast throws ClassCastException for any object that is not an IcqProfileData.
        IcqProfileData data = (IcqProfileData) entity;
        // Resets every parameter to NULL. Each nullable field below is bound only when non-null,
        // so this reset is what stores NULL for it. If the statement is reused for another entity,
        // skipping the reset would leave that parameter holding the previous entity's value.
        stmt.clearBindings();
        Long id = data.id;
        // With id null, the _id parameter stays NULL and SQLite assigns the next row id on insert;
        // with id set, that exact value becomes the key.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String profileId = data.profileId;
        if (profileId != null) {
            stmt.bindString(2, profileId);
        }
        String password = data.password;
        if (password != null) {
            stmt.bindString(3, password);
        }
        String uin = data.uin;
        if (uin != null) {
            stmt.bindString(4, uin);
        }
        String nickname = data.nickname;
        if (nickname != null) {
            stmt.bindString(5, nickname);
        }
        String sessionKey = data.sessionKey;
        if (sessionKey != null) {
            stmt.bindString(6, sessionKey);
        }
        String token = data.token;
        if (token != null) {
            stmt.bindString(7, token);
        }
        String robustoToken = data.robustoToken;
        if (robustoToken != null) {
            stmt.bindString(8, robustoToken);
        }
        Long robustoClientId = data.robustoClientId;
        if (robustoClientId != null) {
            stmt.bindLong(9, robustoClientId);
        }
        String webApiUrl = data.webApiUrl;
        if (webApiUrl != null) {
            stmt.bindString(10, webApiUrl);
        }
        String aimsid = data.aimsid;
        if (aimsid != null) {
            stmt.bindString(11, aimsid);
        }
        String fetchUrl = data.fetchUrl;
        if (fetchUrl != null) {
            stmt.bindString(12, fetchUrl);
        }
        // expectedSeqNum, receivedSeqNum and flags are primitive ints, so they are bound without a
        // null check and always satisfy their NOT NULL columns.
        stmt.bindLong(13, data.expectedSeqNum);
        stmt.bindLong(14, data.receivedSeqNum);
        String connectivityState = data.connectivityState;
        if (connectivityState != null) {
            stmt.bindString(15, connectivityState);
        }
        stmt.bindLong(16, data.flags);
        String attachedPhone = data.attachedPhone;
        if (attachedPhone != null) {
            stmt.bindString(17, attachedPhone);
        }
        String status = data.status;
        if (status != null) {
            stmt.bindString(18, status);
        }
        // Integer values are widened to long for bindLong; extStatusIndex 3, for example, is
        // stored as INTEGER 3 and read back with getInt in readEntity.
        Integer extStatusIndex = data.extStatusIndex;
        if (extStatusIndex != null) {
            stmt.bindLong(19, extStatusIndex);
        }
        String extStatusText = data.extStatusText;
        if (extStatusText != null) {
            stmt.bindString(20, extStatusText);
        }
        Long summaryLastUpdated = data.summaryLastUpdated;
        if (summaryLastUpdated != null) {
            stmt.bindLong(21, summaryLastUpdated);
        }
        String summaryGender = data.summaryGender;
        if (summaryGender != null) {
            stmt.bindString(22, summaryGender);
        }
        Long summaryBirthDate = data.summaryBirthDate;
        if (summaryBirthDate != null) {
            stmt.bindLong(23, summaryBirthDate);
        }
        String summaryFirstName = data.summaryFirstName;
        if (summaryFirstName != null) {
            stmt.bindString(24, summaryFirstName);
        }
        String summaryLastName = data.summaryLastName;
        if (summaryLastName != null) {
            stmt.bindString(25, summaryLastName);
        }
        String summaryCountry = data.summaryCountry;
        if (summaryCountry != null) {
            stmt.bindString(26, summaryCountry);
        }
        String summaryCity = data.summaryCity;
        if (summaryCity != null) {
            stmt.bindString(27, summaryCity);
        }
        String summaryAbout = data.summaryAbout;
        if (summaryAbout != null) {
            stmt.bindString(28, summaryAbout);
        }
        String absyncDigest = data.absyncDigest;
        if (absyncDigest != null) {
            stmt.bindString(29, absyncDigest);
        }
        String avatarExpr = data.avatarExpr;
        if (avatarExpr != null) {
            stmt.bindString(30, avatarExpr);
        }
        Integer avatarColor = data.avatarColor;
        if (avatarColor != null) {
            stmt.bindLong(31, avatarColor);
        }
    }

    /**
     * Receives the row id SQLite returned for the insert and stores it in the entity, so the
     * object now matches its row. Example: inserting with id null into a new, empty table gives
     * rowId 1, so id becomes 1 and 1 is returned.
     */
    @Override
    protected final Object updateKeyAfterInsert(Object entity, long rowId) {
        ((IcqProfileData) entity).id = Long.valueOf(rowId);
        return Long.valueOf(rowId);
    }

    /**
     * Returns null both for a null entity and for one whose id is still null, such as an entity
     * that has not been inserted yet.
     */
    @Override
    public final Object getKey(Object _entity) {
        Long id;
        IcqProfileData entity = (IcqProfileData) _entity;
        if (entity != null) {
            id = entity.id;
        } else {
            id = null;
        }
        return id;
    }

    @Override
    public final Object readEntity(Cursor cursor, int offset) {
        // Reads columns at fixed positions 0–30, in Property ordinal order, as constructor
        // arguments. Nullable columns go through isNull, so a NULL number comes back as null
        // rather than 0; a row whose EXT_STATUS_INDEX is NULL, for example, gives extStatusIndex
        // null. Columns 12, 13 and 15 (expectedSeqNum, receivedSeqNum, flags) use getInt directly
        // and rely on their NOT NULL constraint.
        return new IcqProfileData(cursor.isNull(0) ? null : Long.valueOf(cursor.getLong(0)), cursor.isNull(1) ? null : cursor.getString(1), cursor.isNull(2) ? null : cursor.getString(2), cursor.isNull(3) ? null : cursor.getString(3), cursor.isNull(4) ? null : cursor.getString(4), cursor.isNull(5) ? null : cursor.getString(5), cursor.isNull(6) ? null : cursor.getString(6), cursor.isNull(7) ? null : cursor.getString(7), cursor.isNull(8) ? null : Long.valueOf(cursor.getLong(8)), cursor.isNull(9) ? null : cursor.getString(9), cursor.isNull(10) ? null : cursor.getString(10), cursor.isNull(11) ? null : cursor.getString(11), cursor.getInt(12), cursor.getInt(13), cursor.isNull(14) ? null : cursor.getString(14), cursor.getInt(15), cursor.isNull(16) ? null : cursor.getString(16), cursor.isNull(17) ? null : cursor.getString(17), cursor.isNull(18) ? null : Integer.valueOf(cursor.getInt(18)), cursor.isNull(19) ? null : cursor.getString(19), cursor.isNull(20) ? null : Long.valueOf(cursor.getLong(20)), cursor.isNull(21) ? null : cursor.getString(21), cursor.isNull(22) ? null : Long.valueOf(cursor.getLong(22)), cursor.isNull(23) ? null : cursor.getString(23), cursor.isNull(24) ? null : cursor.getString(24), cursor.isNull(25) ? null : cursor.getString(25), cursor.isNull(26) ? null : cursor.getString(26), cursor.isNull(27) ? null : cursor.getString(27), cursor.isNull(28) ? null : cursor.getString(28), cursor.isNull(29) ? null : cursor.getString(29), cursor.isNull(30) ? null : Integer.valueOf(cursor.getInt(30)));
    }

    @Override
    public final Object readKey(Cursor cursor, int offset) {
        // Reads only column 0, the _id; a NULL there yields null.
        return cursor.isNull(0) ? null : Long.valueOf(cursor.getLong(0));
    }

    @Override
    protected final void readEntity(Cursor cursor, Object entity, int offset) {
        // Refreshing an existing entity from a cursor is not supported: every call throws
        // UnsupportedOperationException, so entities must be built with the two-argument
        // readEntity.
        throw new UnsupportedOperationException();
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returns true, marking the entity as mutable, which lets the base DAO write an inserted
        // row's id back through updateKeyAfterInsert.
        return true;
    }
}
