/*
 * Common read-only view of a contact, implemented by Buddy and by PresenceEvent, which inherits
 * most of these from PresenceEventBase. Callers can read names, presence, mood, phones,
 * capabilities and flags without knowing which event carried them.
 */
package ru.pelraro.jproto.wim.dto.response.events;

import java.util.List;

import ru.pelraro.jproto.wim.Capabilities;
import ru.pelraro.jproto.wim.dto.Phone;

public interface IcqContactInfo {
    List<Phone> getAddressBookPhones();

    Capabilities getCapabilities();

    String getFriendly();

    String getLargeIconId();

    Integer getLastSeen();

    String getMoodIcon();

    String getMoodTitle();

    String getService();

    String getSmsNumber();

    String getState();

    String getStatusMsg();

    UserType getUserType();

    boolean isMute();

    boolean isPending();

}
