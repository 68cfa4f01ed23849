/*
 * Event carrying a contact list as BuddyGroup entries filled by deserialization; getGroups returns
 * it as parsed, possibly null.
 */
package ru.pelraro.jproto.wim.dto.response.events;

import java.util.List;

public class BuddyListEvent extends Event {
    private List<BuddyGroup> groups;

    public List<BuddyGroup> getGroups() {
        return groups;
    }

    @Override
    public String toString() {
        return "BuddyListEvent{" +
                "groups=" + groups +
                '}';
    }
}
