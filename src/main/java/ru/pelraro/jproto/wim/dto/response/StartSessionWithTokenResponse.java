/*
 * Extends the session response with newUser and autoCreated flags and a nested login block holding
 * a token and a session key. It names both myInfo and myInfo->expressions as sections.
 */
package ru.pelraro.jproto.wim.dto.response;

import com.google.gson.annotations.SerializedName;

import ru.pelraro.jproto.wim.parser.SectionName;

@SectionName({"myInfo", "myInfo->expressions"})
public class StartSessionWithTokenResponse extends StartSessionResponse {

    private boolean newUser;
    private boolean autoCreated;

    // Gson maps the JSON key clientLoginData to this field.
    @SerializedName("clientLoginData")
    private LoginResponse loginData;

    public LoginResponse getLoginData() {
        return loginData;
    }

    public boolean isAutoCreated() {
        return autoCreated;
    }

    @SectionName("token")
    public static class LoginResponse {
        /**
         * Gson maps the JSON key a to this field.
         */
        @SerializedName("a")
        private String token;

        private String sessionKey;

        public String getSessionKey() {
            return sessionKey;
        }

        public String getToken() {
            return token;
        }
    }
}
