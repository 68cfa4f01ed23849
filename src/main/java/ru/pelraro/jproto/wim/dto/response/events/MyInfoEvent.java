/*
 * Presence data for the own account. Adds a user type that defaults to icq, an attached phone
 * number and a globalFlags int that has no getter.
 */
package ru.pelraro.jproto.wim.dto.response.events;

public class MyInfoEvent extends PresenceEventBase {
    private UserType userType = UserType.icq;
    private String attachedPhoneNumber;
    private int globalFlags;

    public String getAttachedPhoneNumber() {
        return attachedPhoneNumber;
    }

    public UserType getUserType() {
        return userType;
    }
}
