/*
 * Holds one contact of a profile: the stored IcqContactData row, live fields from the server, and
 * an int of bit flags read by the is methods and changed through setFlag. Listeners added with
 * addChangeListener hear about changes only when changeNotifier.notifyChanged is called. commit
 * copies name and flags into the row and writes it through the DaoSession; ChatMemberSource
 * extends it to also write its chat info.
 */
package ru.pelraro.instantmessanger.contacts;

import android.text.TextUtils;
import android.text.format.DateUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import ru.pelraro.dao.DaoSession;
import ru.pelraro.dao.IcqContactData;
import ru.pelraro.instantmessanger.icq.ICQProfile;
import ru.pelraro.toolkit.listeners.ChangeListener;

/**
 * Base of every contact: its profile, its stored row (ids, name, flags), what the server tells
 * about it and its flags.
 */
public abstract class IMContact {
    /**
     * Each flag is its own power of two, so any set of them fits in one int and hasFlag tests one
     * bit.
     */
    public static final int IGNORED = 1, MUTED = 2, FAVORITE = 4, DELETED = 8, AUTHORIZED = 16, TEMPORARY = 32,
            PHONE = 64, OFFICIAL = 128, IN_LIST = 256, VIDEO = 512, VOIP = 1024, RECENT = 2048,
            SERVICE = 4096, LIVE_CHAT = 8192, HIDDEN = 16384, READ_ONLY = 32768, CLOSED = 65536;

    protected final ICQProfile profile;
    protected final IcqContactData data;
    public volatile String name, about, statusText, draft, backgroundId;
    public volatile long lastSeen, lastReadId, lastDeletedId;
    volatile int flags;
    public final Notifier changeNotifier = new Notifier();
    /**
     * A copy-on-write list lets a listener remove itself while being notified.
     */
    private final List<ChangeListener<IMContact, Void>> changeListeners = new CopyOnWriteArrayList<>();

    protected IMContact(ICQProfile profile, IcqContactData data) {
        this.profile = profile;
        this.data = data;
    }

    public ICQProfile getProfile() {
        return profile;
    }

    public IcqContactData getData() {
        return data;
    }

    public String getProfileId() {
        return data.profileId;
    }

    public String getContactId() {
        return data.contactId;
    }

    public ContactDescriptor getDescriptor() {
        return new ContactDescriptor(getProfileId(), getContactId());
    }

    public String getName() {
        return name;
    }

    public String getDisplayName() {
        // With no name, the contact id is shown, passed through ContactStorage.stripDomain and
        // then formatPhoneNumber.
        return TextUtils.isEmpty(name) ? ContactStorage.formatPhoneNumber(ContactStorage.stripDomain(getContactId())) : name;
    }

    public String getAboutText() {
        return about;
    }

    public String getStatusText() {
        return statusText;
    }

    public boolean hasStatusMessage() {
        return !TextUtils.isEmpty(statusText);
    }

    public int getStatusIconRes() {
        return hasLastSeen() ? R.drawable.icq_status_offline_mask : R.drawable.icq_status_online_mask;
    }

    /**
     * lastSeen is in server seconds; 0 means online now.
     */
    public boolean hasLastSeen() {
        return lastSeen > 0;
    }

    public CharSequence getLastSeenText() {
        // Seconds are turned into milliseconds for DateUtils.
        return DateUtils.getRelativeTimeSpanString(lastSeen * 1000L);
    }

    public String getDraft() {
        return draft == null ? "" : draft;
    }

    public String getBackgroundId() {
        return backgroundId;
    }

    public long getLastReadId() {
        return lastReadId;
    }

    public long getLastDeletedId() {
        return lastDeletedId;
    }

    /**
     * Messages up to the last deleted history id are gone from this chat.
     */
    public boolean isMessageDeleted(long historyId) {
        // A history id of 0 never counts as deleted. With lastDeletedId 50, ids 1 to 50 are
        // deleted, 51 is not.
        return historyId != 0 && historyId <= lastDeletedId;
    }

    boolean hasFlag(int flag) {
        return (flags & flag) != 0;
    }

    public void setFlag(int flag, boolean on) {
        // With flags 5 (IGNORED and FAVORITE), setting MUTED gives 7 and then clearing IGNORED
        // gives 6.
        flags = on ? flags | flag : flags & ~flag;
    }

    public boolean isConference() {
        // A conference is known by its id suffix, while isChat checks the class; the two can
        // disagree.
        return getContactId().endsWith("@chat.agent");
    }

    public boolean isChat() {
        return this instanceof ChatMemberSource;
    }

    public boolean isLiveChat() {
        return hasFlag(LIVE_CHAT);
    }

    public boolean isIgnored() {
        return hasFlag(IGNORED);
    }

    public boolean isMuted() {
        return hasFlag(MUTED);
    }

    public boolean isFavorite() {
        return hasFlag(FAVORITE);
    }

    public boolean isDeleted() {
        return hasFlag(DELETED);
    }

    public void setDeleted(boolean deleted) {
        setFlag(DELETED, deleted);
    }

    public boolean isDeletable() {
        return !isDeleted() && !isServiceContact();
    }

    public boolean isAuthorized() {
        return hasFlag(AUTHORIZED);
    }

    public boolean isTemporary() {
        return hasFlag(TEMPORARY);
    }

    public boolean isPhoneContact() {
        return hasFlag(PHONE);
    }

    public boolean isOfficialAccount() {
        return hasFlag(OFFICIAL);
    }

    public boolean isServiceContact() {
        return hasFlag(SERVICE);
    }

    public boolean isInContactList() {
        return hasFlag(IN_LIST);
    }

    public boolean isRecent() {
        return hasFlag(RECENT);
    }

    public boolean isVisible() {
        return !hasFlag(HIDDEN);
    }

    public boolean isReadOnly() {
        return hasFlag(READ_ONLY);
    }

    public boolean hasVoipCapabilities() {
        return hasFlag(VOIP);
    }

    public boolean voipGetVideoSupported() {
        return hasFlag(VIDEO);
    }

    public boolean canCallByVideo() {
        // Needs both the VOIP and VIDEO bits and excludes conferences.
        return hasVoipCapabilities() && voipGetVideoSupported() && !isConference();
    }

    public void addChangeListener(ChangeListener<IMContact, Void> listener) {
        changeListeners.add(listener);
    }

    public void removeChangeListener(ChangeListener<IMContact, Void> listener) {
        changeListeners.remove(listener);
    }

    /**
     * Tells the change listeners that this contact changed.
     */
    public final class Notifier {
        public void notifyChanged() {
            for (ChangeListener<IMContact, Void> listener : changeListeners) {
                // Each listener gets this contact and null as the change data.
                listener.onChanged(IMContact.this, null);
            }
        }
    }

    /**
     * Writes the row with the name and flags; called on the database thread.
     */
    public void commit(DaoSession session) {
        // Only name and flags are copied into the row; the other volatile fields are not written
        // here.
        data.name = name;
        data.flags = flags;
        session.icqContactDataDao.insertOrReplace(data);
    }
}
