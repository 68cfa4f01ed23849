/*
 * Presence update for one contact. PresenceEventBase supplies the name, state, mood and profile
 * fields. This class adds user type, service and capabilities to complete IcqContactInfo.
 */
package ru.pelraro.jproto.wim.dto.response.events;

import java.util.List;

import ru.pelraro.jproto.wim.Capabilities;

public class PresenceEvent extends PresenceEventBase implements IcqContactInfo {
    private UserType userType = UserType.icq;
    private String service;
    private List<String> capabilities;
    private transient Capabilities caps; // lazy initialiser

    @Override
    public Capabilities getCapabilities() {
        // Built from the raw strings on the first call and reused afterwards.
        if (caps == null) caps = Capabilities.fromList(capabilities);
        return caps;
    }

    @Override
    public String getService() {
        return service;
    }

    @Override
    public UserType getUserType() {
        return userType;
    }

    @Override
    public String toString() {
        // Prints the raw name fields rather than the resolved getFriendly value, then appends
        // Event's seqNum and type.
        return "PresenceEvent{" +
                "aimId='" + aimId + '\'' +
                ", friendly='" + friendly + '\'' +
                ", abContactName='" + abContactName + '\'' +
                ", state='" + state + '\'' +
                ", userType='" + userType + '\'' +
                ", largeIconId='" + largeIconId + '\'' +
                ", service='" + service + '\'' +
                ", " + super.toString() +
                '}';
    }
}
