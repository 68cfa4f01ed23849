/*
 * Login reply read from the token and userData->attributes sections per SectionName. The token
 * comes from wire key a through Gson's SerializedName. Getters expose hostTime, sessionSecret and
 * token, and toString adds every field after the superclass text.
 */
package ru.pelraro.jproto.wim.dto.response;

import com.google.gson.annotations.SerializedName;

import ru.pelraro.jproto.wim.parser.SectionName;

/**
 * Класс предназначен для создания объекта при получении ответа на запрос о логине.
 * Все свойства класса – это ключи ответной строки.
 */
@SectionName({"token", "userData->attributes"})
public class ClientLoginResponse extends WimResponse {
    private long hostTime;

    private String sessionSecret;

    @SerializedName("a")
    private String token;

    private String loginId;
    private long expiresIn;
    private String displayName;

    public long getHostTime() {
        return hostTime;
    }

    public String getSessionSecret() {
        return sessionSecret;
    }

    public String getToken() {
        return token;
    }

    @Override
    public String toString() {
        // Continues super.toString() with a comma and no closing brace, for example: base text,
        // loginId='x', hostTime=5, and so on through displayName.
        return super.toString()+", "+"loginId='" + loginId+'\'' +
                ", hostTime=" + hostTime +
                ", sessionSecret='" + sessionSecret + '\'' +
                ", expiresIn=" + expiresIn +
                ", token='" + token + '\'' +
                ", displayName='" + displayName + '\'';
    }
}
