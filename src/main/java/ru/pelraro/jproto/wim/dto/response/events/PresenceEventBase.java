/*
 * Shared presence fields for contact and own-account events. Most getters return the parsed values
 * unchanged. getFriendly picks one display name from several optional sources in a fixed priority
 * order. The int fields mute and pending become booleans.
 */
package ru.pelraro.jproto.wim.dto.response.events;

import com.google.gson.annotations.SerializedName;

import java.util.Collections;
import java.util.List;

import ru.pelraro.jproto.wim.dto.Phone;
import ru.pelraro.jproto.wim.dto.response.Profile;
import ru.pelraro.toolkit.Util;

public abstract class PresenceEventBase extends Event {
    /**
     * These fields are protected so that subclasses such as PresenceEvent can print them in
     * toString.
     */
    protected String aimId;
    protected String state;
    protected String largeIconId;
    protected String friendly;
    protected String abContactName;
    protected String friendlyName;
    protected String firstName;
    protected String lastName;
    private String moodTitle;
    private String moodIcon;
    private String statusMsg;
    @SerializedName("lastseen") private Integer lastSeen;
    private Profile profile;
    @SerializedName("abPhones") private List<Phone> addressBookPhones = Collections.emptyList();
    private int mute;
    private int pending;
    private String smsNumber;

    public List<Phone> getAddressBookPhones() {
        return addressBookPhones;
    }

    public String getAimId() {
        return aimId;
    }

    /**
     * Order of preference: address-book name, friendly, friendlyName, first plus last name, last
     * name alone, then the same name fields of profile. Returns null if all are empty. Example:
     * with no top-level names and a profile of first "Ann" and last "Lee", the result is "Ann
     * Lee".
     */
    public String getFriendly() {
        if (!Util.isEmpty(abContactName)) {
            return abContactName;
        } else if (!Util.isEmpty(friendly)) {
            return friendly;
        } else if (!Util.isEmpty(friendlyName)) {
            return friendlyName;
        } else if (!Util.isEmpty(firstName)) {
            // firstName "Ann" with an empty lastName gives "Ann", not "Ann ".
            return !Util.isEmpty(lastName) ? (firstName + " "  + lastName) : firstName;
        } else if (!Util.isEmpty(lastName)) {
            return lastName;
        } else if (profile != null) {
            if (!Util.isEmpty(profile.getFriendlyName())) {
                return profile.getFriendlyName();
            } else if (!Util.isEmpty(profile.getFirstName())) {
                return !Util.isEmpty(profile.getLastName())
                        ? profile.getFirstName() + " " + profile.getLastName()
                        : profile.getFirstName();
            } else if (!Util.isEmpty(profile.getLastName())) {
                return profile.getLastName();
            }
        }
        // Also reached when a profile exists but all its name fields are empty.
        return null;
    }

    public String getLargeIconId() {
        return largeIconId;
    }

    public Integer getLastSeen() {
        return lastSeen;
    }

    public String getMoodIcon() {
        return moodIcon;
    }

    public String getMoodTitle() {
        return moodTitle;
    }

    public Profile getProfile() {
        return profile;
    }

    public String getSmsNumber() {
        return smsNumber;
    }

    public String getState() {
        return state;
    }

    public String getStatusMsg() {
        return statusMsg;
    }

    public boolean isMute() {
        // Any nonzero value counts as muted.
        return mute != 0;
    }

    public boolean isPending() {
        // Only exactly 1 counts as pending.
        return pending == 1;
    }
}
