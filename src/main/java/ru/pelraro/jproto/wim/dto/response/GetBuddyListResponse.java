/*
 * Contact list reply as groups. groups has no default, so getGroups may return null.
 */
package ru.pelraro.jproto.wim.dto.response;

import java.util.List;

import ru.pelraro.jproto.wim.dto.response.events.BuddyGroup;

public class GetBuddyListResponse extends WimResponse {
    private List<BuddyGroup> groups;

    public List<BuddyGroup> getGroups() {
        return groups;
    }
}
