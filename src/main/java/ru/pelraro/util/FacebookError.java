/*
 * Turns an error reply from a Facebook API into an exception that carries the message and, when
 * present, the error type, code and subcode. The single factory fromJson tries several reply
 * shapes in turn and returns an instance for any input that parses as a JSON object, falling back
 * to a generic message.
 */
package ru.pelraro.util;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookError extends Exception {
    /**
     * Package-private so code in this package can test it against OAuthException; it stays null
     * with the message-only constructor or when the nested error object has no type.
     */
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

    public static FacebookError fromJson(String json) throws JSONException {
        String errorType = null;
        int errorCode = 0;
        int errorSubcode = 0;
        String errorMesage = null;
        JSONObject jsonObject;
        JSONObject errorObject;

        // Text that is not a JSON object throws JSONException here; a nested error object takes
        // precedence over the flat error_code and error_msg keys checked later.
        jsonObject = new JSONObject(json);
        if (jsonObject.has("error")) {
            errorObject = jsonObject.getJSONObject("error");
            if (errorObject.has("message"))
                errorMesage = errorObject.getString("message");
            if (errorObject.has("type"))
                errorType = errorObject.getString("type");
            if (errorObject.has("code"))
                errorCode = errorObject.getInt("code");
            if (errorObject.has("error_subcode"))
                errorSubcode = errorObject.getInt("error_subcode");
            return new FacebookError(errorMesage, errorType, errorCode, errorSubcode);
        }

        // The code is parsed from its string form, so a non-numeric value throws
        // NumberFormatException instead of producing an error.
        if (jsonObject.has("error_code") && jsonObject.has("error_msg"))
            return new FacebookError(jsonObject.getString("error_msg"), "", Integer.parseInt(jsonObject.getString("error_code")), 0);

        if (jsonObject.has("error_code"))
            return new FacebookError("request failed", "", Integer.parseInt(jsonObject.getString("error_code")), 0);

        if (jsonObject.has("error_msg"))
            return new FacebookError(jsonObject.getString("error_msg"));

        if (jsonObject.has("error_reason"))
            return new FacebookError(jsonObject.getString("error_reason"));

        return new FacebookError("Mailformed facebook response");
    }
}
