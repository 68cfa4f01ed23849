/*
 * Holds one LIVE_CHAT_HOME row plus a lazily loaded ChatInfo. The DAO fills the fields through the
 * constructor and attaches daoSession, and getChatInfo then fetches the ChatInfo whose id is
 * chatInfoId and caches it together with that id.
 */
package ru.pelraro.dao;

import de.greenrobot.dao.DaoException;

public class LiveChatHome {
    public String buddyIcon;
    public long chatInfoId;
    /**
     * Id the cached chatInfo was loaded for; null until the first load.
     */
    public Long chatInfoKey;
    public int flags;
    Long id;
    public String name;
    public String sn;
    public ChatInfo chatInfo;
    transient DaoSession daoSession;
    transient LiveChatHomeDao dao;

    public LiveChatHome() {}

    public LiveChatHome(Long id, String sn, String name, String buddyIcon, int flags, long chatInfoId) {
        this.id = id;
        this.sn = sn;
        this.name = name;
        this.buddyIcon = buddyIcon;
        this.flags = flags;
        this.chatInfoId = chatInfoId;
    }

    // Loads the chat info lazily and reloads it once chatInfoId no longer matches the cached key.
    public final ChatInfo getChatInfo() {
        long __key = this.chatInfoId;
        // Example: with chatInfoId 7 and key null, ChatInfo 7 is loaded and the key becomes 7;
        // changing chatInfoId to 9 forces a new load.
        if (this.chatInfoKey == null || !this.chatInfoKey.equals(this.chatInfoId)) {
            DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            ChatInfo newEntity = daoSession.chatInfoDao.load(Long.valueOf(__key));
            synchronized (this) {
                this.chatInfo = newEntity;
                this.chatInfoKey = Long.valueOf(__key);
            }
        }
        return this.chatInfo;
    }
}
