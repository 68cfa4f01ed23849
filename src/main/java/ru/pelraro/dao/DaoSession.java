/*
 * Builds one DAO per entity type over a single SQLiteDatabase and registers each one with the
 * session under its entity class, so session-level calls can route an entity to its DAO. Every DAO
 * gets its own DaoConfig with a session identity scope, so within one DaoSession a row loaded
 * twice by key comes back as the same object. createAllTables is static and independent of any
 * session, and it has to run once on an empty database before a session queries it.
 */
package ru.pelraro.dao;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * All DAOs over one database, sharing one identity scope per DAO.
 */
public class DaoSession extends AbstractDaoSession {
    /**
     * Final fields assigned from register's return value, so each one is the very DAO registered
     * for its entity class.
     */
    public final MessageDataDao messageDataDao;
    public final MessageMetaDao messageMetaDao;
    public final MessageGroupDao messageGroupDao;
    public final PersonDao personDao;
    public final IcqContactDataDao icqContactDataDao;
    public final IcqProfileDataDao icqProfileDataDao;
    public final ChatInfoDao chatInfoDao;
    public final MediaUploadInfoDao mediaUploadInfoDao;
    public final LiveChatHomeDao liveChatHomeDao;
    public final SnapUploadDataDao snapUploadDataDao;

    public DaoSession(SQLiteDatabase db) {
        super(db);
        messageDataDao = register(MessageData.class, new MessageDataDao(config(db, MessageDataDao.class), this));
        messageMetaDao = register(MessageMeta.class, new MessageMetaDao(config(db, MessageMetaDao.class), this));
        messageGroupDao = register(MessageGroup.class, new MessageGroupDao(config(db, MessageGroupDao.class), this));
        personDao = register(Person.class, new PersonDao(config(db, PersonDao.class), this));
        icqContactDataDao = register(IcqContactData.class, new IcqContactDataDao(config(db, IcqContactDataDao.class), this));
        icqProfileDataDao = register(IcqProfileData.class, new IcqProfileDataDao(config(db, IcqProfileDataDao.class), this));
        chatInfoDao = register(ChatInfo.class, new ChatInfoDao(config(db, ChatInfoDao.class), this));
        mediaUploadInfoDao = register(MediaUploadInfo.class, new MediaUploadInfoDao(config(db, MediaUploadInfoDao.class), this));
        liveChatHomeDao = register(LiveChatHome.class, new LiveChatHomeDao(config(db, LiveChatHomeDao.class), this));
        snapUploadDataDao = register(SnapUploadData.class, new SnapUploadDataDao(config(db, SnapUploadDataDao.class), this));
    }

    /**
     * Creates every table of the schema.
     */
    public static void createAllTables(SQLiteDatabase db) {
        // Each call is a plain CREATE TABLE without IF NOT EXISTS. On a database that already
        // holds one of these tables, the call stops with an SQLException at that table, and the
        // tables before it stay created unless the caller wraps the whole call in a transaction.
        MessageDataDao.createTable(db);
        MessageMetaDao.createTable(db);
        MessageGroupDao.createTable(db);
        PersonDao.createTable(db);
        IcqContactDataDao.createTable(db);
        IcqProfileDataDao.createTable(db);
        ChatInfoDao.createTable(db);
        MediaUploadInfoDao.createTable(db);
        LiveChatHomeDao.createTable(db);
        SnapUploadDataDao.createTable(db);
    }

    @SuppressWarnings("unchecked")
    private static DaoConfig config(SQLiteDatabase db, Class daoClass) {
        DaoConfig config = new DaoConfig(db, daoClass);
        // A fresh DaoConfig per DAO means an identity scope is never shared between two entity
        // types.
        config.initIdentityScope(IdentityScopeType.Session);
        return config;
    }

    @SuppressWarnings("unchecked")
    private <T, D extends AbstractDao> D register(Class<T> entityClass, D dao) {
        // Returns the DAO it was given, so the constructor can register a DAO and assign its final
        // field in one expression.
        registerDao(entityClass, dao);
        return dao;
    }
}
