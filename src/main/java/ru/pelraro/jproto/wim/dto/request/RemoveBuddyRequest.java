/*
 * Describes a call to the buddylist/removeBuddy path that removes a buddy either from one group
 * or, when no group is given, with allGroups set.
 */
package ru.pelraro.jproto.wim.dto.request;

import ru.pelraro.jproto.wim.dto.response.RemoveBuddyResponse;
import ru.pelraro.toolkit.serialization.annotation.ParamName;

/**
 * Remove a buddy from the buddylist.
 */
public class RemoveBuddyRequest extends ApiBasedRequest<RemoveBuddyResponse> {

    /**
     * The group parameter is declared as dependent on the allGroups flag.
     */
    @ParamName(value = "group", dependsOn = "allGroups")
    private String groupId;

    @ParamName("buddy")
    private String buddyId;

    private boolean allGroups = true;

    public RemoveBuddyRequest(String buddyId) {
        // Delegates with a null group, which makes allGroups true.
        this(buddyId, null);
    }

    public RemoveBuddyRequest(String buddyId, String groupId) {
        super("buddylist/removeBuddy");
        this.buddyId = buddyId;
        // The flag is derived from groupId, so the field initializer is always overwritten here.
        allGroups = groupId == null;
        this.groupId = groupId;
    }

}
