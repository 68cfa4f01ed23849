/*
 * Gson-filled contact group holding a name, added and removed flags, a service and its Buddy list.
 * Only buddies and service have getters; the other fields appear only in toString.
 */
package ru.pelraro.jproto.wim.dto.response.events;

import java.util.List;

public class BuddyGroup {
    private String name;
    private boolean added;
    private boolean removed;
    private String service;
    private List<Buddy> buddies;

    public List<Buddy> getBuddies() {
        return buddies;
    }

    public String getService() {
        return service;
    }

    @Override
    public String toString() {
        return "BuddyGroup{" +
                "name='" + name + '\'' +
                ",added=" + added +
                ", removed=" + removed +
                "buddies=" + buddies +
                '}';
    }
}
