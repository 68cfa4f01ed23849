/*
 * Wraps a Profile for a "memberDir/update" call as the nested parameter "set". The constructor
 * stores the result of Profile.newEncodedProfile(profile) rather than the argument itself.
 */
package ru.pelraro.jproto.wim.dto.request;

import ru.pelraro.jproto.wim.dto.response.Profile;
import ru.pelraro.jproto.wim.dto.response.WimResponse;
import ru.pelraro.toolkit.serialization.annotation.ParamName;

public class SetSummaryRequest extends ApiBasedRequest<WimResponse> {
    @ParamName(value = "set", nested = true)
    private Profile profile;

    public SetSummaryRequest(Profile profile) {
        super("memberDir/update");

        this.profile = Profile.newEncodedProfile(profile);
    }
}
