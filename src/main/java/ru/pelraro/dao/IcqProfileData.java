/*
 * Holds one account's sign-in, connection and profile-summary values as public fields, with no
 * behaviour of its own. The no-argument constructor leaves every String and wrapper field null and
 * every int zero. The full constructor assigns all 31 fields, taking its arguments in the order
 * the fields are declared.
 */
package ru.pelraro.dao;

/**
 * A signed-in account: credentials, session state and profile summary.
 */
public class IcqProfileData {
    public Long id;
    public String profileId;
    public String password;
    public String uin;
    public String nickname;
    public String sessionKey;
    public String token;
    public String robustoToken;
    public Long robustoClientId;
    public String webApiUrl;
    public String aimsid;
    public String fetchUrl;
    /**
     * These counters are primitives, so they are never null and start at 0 after the no-argument
     * constructor; a stored 0 cannot be told apart from a value that was never set.
     */
    public int expectedSeqNum;
    public int receivedSeqNum;
    public String connectivityState;
    public int flags;
    public String attachedPhone;
    public String status;
    /**
     * This field, like robustoClientId, summaryLastUpdated, summaryBirthDate and avatarColor, uses
     * a wrapper type and can hold null, unlike the int fields.
     */
    public Integer extStatusIndex;
    public String extStatusText;
    public Long summaryLastUpdated;
    public String summaryGender;
    public Long summaryBirthDate;
    public String summaryFirstName;
    public String summaryLastName;
    public String summaryCountry;
    public String summaryCity;
    public String summaryAbout;
    public String absyncDigest;
    public String avatarExpr;
    public Integer avatarColor;

    public IcqProfileData() {}

    /**
     * Arguments are positional, and many neighbouring ones are Strings, so swapping two of them
     * still compiles. Callers have to follow the field order exactly; for example, password comes
     * before uin.
     */
    public IcqProfileData(Long id, String profileId, String password, String uin, String nickname, String sessionKey, String token,
                          String robustoToken, Long robustoClientId, String webApiUrl, String aimsid, String fetchUrl, int expectedSeqNum,
                          int receivedSeqNum, String connectivityState, int flags, String attachedPhone, String status, Integer extStatusIndex,
                          String extStatusText, Long summaryLastUpdated, String summaryGender, Long summaryBirthDate, String summaryFirstName,
                          String summaryLastName, String summaryCountry, String summaryCity, String summaryAbout, String absyncDigest,
                          String avatarExpr, Integer avatarColor) {
        this.id = id;
        this.profileId = profileId;
        this.password = password;
        this.uin = uin;
        this.nickname = nickname;
        this.sessionKey = sessionKey;
        this.token = token;
        this.robustoToken = robustoToken;
        this.robustoClientId = robustoClientId;
        this.webApiUrl = webApiUrl;
        this.aimsid = aimsid;
        this.fetchUrl = fetchUrl;
        this.expectedSeqNum = expectedSeqNum;
        this.receivedSeqNum = receivedSeqNum;
        this.connectivityState = connectivityState;
        this.flags = flags;
        this.attachedPhone = attachedPhone;
        this.status = status;
        this.extStatusIndex = extStatusIndex;
        this.extStatusText = extStatusText;
        this.summaryLastUpdated = summaryLastUpdated;
        this.summaryGender = summaryGender;
        this.summaryBirthDate = summaryBirthDate;
        this.summaryFirstName = summaryFirstName;
        this.summaryLastName = summaryLastName;
        this.summaryCountry = summaryCountry;
        this.summaryCity = summaryCity;
        this.summaryAbout = summaryAbout;
        this.absyncDigest = absyncDigest;
        this.avatarExpr = avatarExpr;
        this.avatarColor = avatarColor;
    }
}
