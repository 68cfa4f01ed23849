/*
 * Holds one contact entry parsed from JSON by Gson and exposes it through the IcqContactInfo
 * getters. Most getters return the parsed field unchanged. getFriendly prefers the address-book
 * name over the server name. getCapabilities builds a Capabilities object on its first call and
 * caches it. The int fields mute and pending are turned into booleans.
 */
package ru.pelraro.jproto.wim.dto.response.events;

import com.google.gson.annotations.SerializedName;

import java.util.Collections;
import java.util.List;

import ru.pelraro.jproto.wim.Capabilities;
import ru.pelraro.jproto.wim.dto.Phone;
import ru.pelraro.toolkit.Util;

public class Buddy implements IcqContactInfo {
    private String aimId;
    private String displayId;
    private String friendly;
    private String state;
    private String largeIconId;
    /**
     * This default is kept when the JSON has no userType, because Gson runs field initializers
     * through the implicit no-arg constructor.
     */
    private UserType userType = UserType.icq;
    @SerializedName("lastseen") private Integer lastSeen;
    private String statusMsg;
    private String moodIcon;
    private String moodTitle;
    private int pending;
    private int mute;
    private String service;
    private String smsNumber;
    @SerializedName("abPhones") private List<Phone> addressBookPhones = Collections.emptyList();
    @SerializedName("abContactName") private String addressBookContactName;
    private List<String> capabilities;
    /**
     * Cache filled by getCapabilities; transient, so Gson neither reads nor writes it.
     */
    private transient Capabilities caps;

    @Override
    public List<Phone> getAddressBookPhones() {
        return addressBookPhones;
    }

    public String getAimId() {
        return aimId;
    }

    @Override
    public Capabilities getCapabilities() {
        // Builds the value from the raw capability strings on the first call only; later calls
        // return the cached object.
        if (caps == null) {
            caps = Capabilities.fromList(capabilities);
        }
        return caps;
    }

    @Override
    public String getFriendly() {
        // Example: addressBookContactName "Mom" with friendly "anna" gives "Mom". An empty
        // address-book name falls back to friendly, which may itself be null.
        return !Util.isEmpty(addressBookContactName) ? addressBookContactName : friendly;
    }

    @Override
    public String getLargeIconId() {
        return largeIconId;
    }

    @Override
    public Integer getLastSeen() {
        return lastSeen;
    }

    @Override
    public String getMoodIcon() {
        return moodIcon;
    }

    @Override
    public String getMoodTitle() {
        return moodTitle;
    }

    @Override
    public String getService() {
        return service;
    }

    @Override
    public String getSmsNumber() {
        return smsNumber;
    }

    @Override
    public String getState() {
        return state;
    }

    @Override
    public String getStatusMsg() {
        return statusMsg;
    }

    @Override
    public UserType getUserType() {
        return userType;
    }

    @Override
    public boolean isMute() {
        // Any nonzero value counts as muted.
        return mute != 0;
    }

    @Override
    public boolean isPending() {
        // Only exactly 1 counts as pending; a value of 2 reads as false.
        return pending == 1;
    }

    @Override
    public String toString() {
        // Unlike getFriendly, this ignores the address-book name and falls back to displayId.
        return Util.isEmpty(friendly) ? displayId : friendly;
    }
}
