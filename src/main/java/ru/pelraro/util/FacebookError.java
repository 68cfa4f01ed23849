package ru.pelraro.util;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookError extends Exception {
    String errorType;
    private int errorCode;
    private int errorSubcode;

    private FacebookError(String message) {
        super(message);
    }

    private FacebookError(String message, String type, int code, int subcode) {
        super(message);
        errorType = type;
        errorCode = code;
        errorSubcode = subcode;
    }

    /**
     * Parses either a nested "error" object or flat "error_code"/"error_msg"/"error_reason" keys;
     * a body with none of them still yields an error rather than null.
     */
    public static FacebookError fromJson(String json) throws JSONException {
        String errorType = null;
        int errorCode = 0;
        int errorSubcode = 0;
        String errorMesage = null;
        JSONObject jsonObject;
        JSONObject jsonObject1;

        jsonObject = new JSONObject(json);
        if (jsonObject.has("error")) {
            jsonObject1 = jsonObject.getJSONObject("error");
            if (jsonObject1.has("message"))
                errorMesage = jsonObject1.getString("message");
            if (jsonObject1.has("type"))
                errorType = jsonObject1.getString("type");
            if (jsonObject1.has("code"))
                errorCode = jsonObject1.getInt("code");
            if (jsonObject1.has("error_subcode"))
                errorSubcode = jsonObject1.getInt("error_subcode");
            return new FacebookError(errorMesage, errorType, errorCode, errorSubcode);
        }

        // Flat error codes are read as strings and parsed, so a non-numeric code throws
        // NumberFormatException.
        if (jsonObject.has("error_code") && jsonObject.has("error_msg"))
            return new FacebookError(jsonObject.getString("error_msg"), "", Integer.parseInt(jsonObject.getString("error_code")), 0);

        if (jsonObject.has("error_code"))
            return new FacebookError("request failed", "", Integer.parseInt(jsonObject.getString("error_code")), 0);

        if (jsonObject.has("error_msg"))
            return new FacebookError(jsonObject.getString("error_msg"));

        if (jsonObject.has("error_reason"))
            return new FacebookError(jsonObject.getString("error_reason"));

        // Reached when the JSON parses but carries no known error key.
        return new FacebookError("Mailformed facebook response");
    }
}
