/*
 * Holds the "call_count" MaskPreferences created from the given context; onCallCountReached only
 * logs the contact id of the last call and changes no state.
 */
package com.cyrevia.mobile.controller.calls;

import android.content.Context;

import com.cyrevia.mobile.masks.MaskPreferences;

import ru.pelraro.util.Logger;

/**
 * Counts calls that lasted long enough; its preferences keep the count.
 */
public class CallCountController {
    public final MaskPreferences preferences;

    public CallCountController(Context context) {
        preferences = new MaskPreferences(context, "call_count");
    }

    /** Called when the count reaches 3, 10 or 20 calls. */
    public static void onCallCountReached(String contactId) {
        Logger.info("Call count reached, last call with {}", contactId);
    }
}
