/*
 * Describes a "preference/setPermitDeny" call that can add or remove entries on the allow, ignore
 * and block lists and can set a mode. Any field that is not passed in stays null.
 */
package ru.pelraro.jproto.wim.dto.request;

import ru.pelraro.jproto.wim.dto.response.SetPermitDenyResponse;

public class SetPermitDenyRequest extends ApiBasedRequest<SetPermitDenyResponse> {
    private String pdAllow;
    private String pdIgnore;
    private String pdBlock;
    private String pdAllowRemove;
    private String pdIgnoreRemove;
    private String pdBlockRemove;
    private String pdMode;

    /**
     * Add and/or remove item on user ignore list
     */
    public SetPermitDenyRequest(String pdIgnore, String pdIgnoreRemove) {
        // Only the two ignore-list fields are set here, so the other five stay null.
        super("preference/setPermitDeny");
        this.pdIgnore = pdIgnore;
        this.pdIgnoreRemove = pdIgnoreRemove;
    }

    /**
     * Add and/or remove item on any user list
     */
    public SetPermitDenyRequest(String pdAllow, String pdIgnore, String pdBlock,
                         String pdAllowRemove, String pdIgnoreRemove, String pdBlockRemove, String pdMode) {
        // Every argument is stored as given, so a null argument leaves that list operation unset.
        super("preference/setPermitDeny");
        this.pdAllow = pdAllow;
        this.pdIgnore = pdIgnore;
        this.pdBlock = pdBlock;
        this.pdAllowRemove = pdAllowRemove;
        this.pdIgnoreRemove = pdIgnoreRemove;
        this.pdBlockRemove = pdBlockRemove;
        this.pdMode = pdMode;
    }
}
