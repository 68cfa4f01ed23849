package ru.pelraro.instantmessanger.contacts;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.dao.ChatInfo;
import ru.pelraro.dao.DaoSession;
import ru.pelraro.dao.IcqContactData;
import ru.pelraro.instantmessanger.icq.ICQProfile;

/**
 * A group chat: its stored chat info and the members loaded from the server.
 */
public class ChatMemberSource extends ICQContact {
    public ChatInfo chatInfo;
    private final List<ICQContact> members = new ArrayList<>();
    private boolean membersLoaded;

    public ChatMemberSource(ICQProfile profile, IcqContactData data, ChatInfo chatInfo) {
        super(profile, data);
        this.chatInfo = chatInfo;
    }

    public synchronized List<ICQContact> getMembers() {
        return new ArrayList<>(members);
    }

    public synchronized boolean hasMember(String contactId) {
        for (ICQContact member : members) {
            if (member.getContactId().equals(contactId)) {
                return true;
            }
        }
        return false;
    }

    public synchronized void setMembers(List<ICQContact> loaded) {
        members.clear();
        members.addAll(loaded);
        membersLoaded = true;
    }

    public synchronized boolean isMembersLoaded() {
        return membersLoaded;
    }

    /**
     * Until the members are loaded, a chat that is not deleted counts as joined.
     */
    public synchronized boolean isMember() {
        if (!membersLoaded) {
            return !isDeleted();
        }
        return hasMember(profile.getUid());
    }

    public boolean isClosed() {
        return hasFlag(CLOSED);
    }

    /**
     * The chat info row shares the contact row's id.
     */
    @Override
    public void commit(DaoSession session) {
        super.commit(session);
        chatInfo.id = data.id;
        session.chatInfoDao.insertOrReplace(chatInfo);
    }
}
