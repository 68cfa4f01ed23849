/*
 * Session data read from the myInfo section: the aimsid session id, fetchBaseURL, ts, own aimId,
 * friendly name, icon id, attached phone number and a map of string pairs. It also holds status
 * and profile strings that only toString reads. StartSessionWithTokenResponse extends it with
 * login data.
 */
package ru.pelraro.jproto.wim.dto.response;

import java.util.Map;

import ru.pelraro.jproto.wim.parser.SectionName;

@SectionName("myInfo")
public class StartSessionResponse extends WimResponse {
    private long ts;
    private String aimsid;
    private String fetchBaseURL;
    private String largeIconId;
    private String statusString;
    private String statusStringTOD;
    private String aimId;
    private String displayId;
    private String state;
    private String userType;
    private String statusMsg;
    /**
     * String-to-string map returned directly by getWellKnownUrls, so callers share this instance.
     */
    private Map<String, String> wellKnownUrls;
    private String friendly;
    private String attachedPhoneNumber;

    public String getAimId() {
        return aimId;
    }

    public String getAimsid() {
        return aimsid;
    }

    public String getAttachedPhoneNumber() {
        return attachedPhoneNumber;
    }

    public String getFetchBaseURL() {
        return fetchBaseURL;
    }

    public String getFriendly() {
        return friendly;
    }

    public String getLargeIconId() {
        return largeIconId;
    }

    public long getTs() {
        return ts;
    }

    public Map<String, String> getWellKnownUrls() {
        return wellKnownUrls;
    }

    /**
     * Lists all 14 fields. friendly and attachedPhoneNumber are printed without quotes, and null
     * fields print as null.
     */
    @Override
    public String toString() {
        return "StartSessionResponse{" +
                "ts=" + ts +
                ", aimsid='" + aimsid + '\'' +
                ", fetchBaseURL='" + fetchBaseURL + '\'' +
                ", largeIconId='" + largeIconId + '\'' +
                ", statusString='" + statusString + '\'' +
                ", statusStringTOD='" + statusStringTOD + '\'' +
                ", aimId='" + aimId + '\'' +
                ", displayId='" + displayId + '\'' +
                ", state='" + state + '\'' +
                ", userType='" + userType + '\'' +
                ", statusMsg='" + statusMsg + '\'' +
                ", wellKnownUrls=" + wellKnownUrls +
                ", friendly=" + friendly +
                ", attachedPhoneNumber=" + attachedPhoneNumber +
                '}';
    }
}
