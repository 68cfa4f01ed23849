package ru.pelraro.jproto.wim.dto.response;

import ru.pelraro.jproto.wim.parser.SectionName;
import ru.pelraro.toolkit.json.annotation.WireName;

/**
 * Ответ на запрос логина по номеру телефона. Содержит поля:
 * - loginId;
 * - sessionKey;
 * - token;
 * - hostTime;
 * - newUser;
 * - expiresIn;
 * - autoCreated.
 */
@SectionName({"data", "token"})
public class LoginPhoneResponse extends WimResponse {
    private String loginId;
    private String sessionKey;

    // The token is read from wire key a. The fields come from the data and token sections.
    @WireName("a")
    private String token;

    private long hostTime;
    private boolean newUser;
    private long expiresIn;
    private boolean autoCreated;

    public String getSessionKey() {
        return sessionKey;
    }

    public String getToken() {
        return token;
    }
}
