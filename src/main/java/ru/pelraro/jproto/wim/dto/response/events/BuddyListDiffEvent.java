/*
 * Carries a contact-list change as nested sub-events, each tagged created, deleted or updated and
 * holding its groups. setSubEvents stores them, and each of the three getters picks the group list
 * whose tag matches.
 */
package ru.pelraro.jproto.wim.dto.response.events;

import java.util.ArrayList;
import java.util.List;

public class BuddyListDiffEvent extends Event {
    List<GroupInfoEvent> events;

    /**
     * Returns the data of the first sub-event whose type equals id. It returns null when no
     * sub-events were set or none match; later sub-events with the same tag are ignored.
     */
    private List<BuddyGroup> getBuddyGroupById(String id) {
        if (events != null) {
            for (GroupInfoEvent event : events) {
                if (id.equals(event.type))
                    return event.data;
            }
        }
        return null;
    }

    public List<BuddyGroup> getCreatedGroups() {
        return getBuddyGroupById("created");
    }

    public List<BuddyGroup> getDeletedGroups() {
        return getBuddyGroupById("deleted");
    }

    public List<BuddyGroup> getUpdatedGroups() {
        return getBuddyGroupById("updated");
    }


    @Override
    public void setSubEvents(List<Event> subEvents) {
        // Replaces any earlier list. Each sub-event must be a GroupInfoEvent, or the cast throws
        // ClassCastException.
        events = new ArrayList<GroupInfoEvent>();

        for (Event event : subEvents) {
            events.add((GroupInfoEvent) event);
        }
    }

    @Override
    public String toString() {
        return "BuddyListDiffEvent{" +
                "events=" + events +
                "}";
    }

    public static class GroupInfoEvent extends Event {
        private String type;
        private List<BuddyGroup> data;
    }
}
