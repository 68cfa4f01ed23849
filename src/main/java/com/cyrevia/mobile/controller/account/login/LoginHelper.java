/*
 * Records finished account checks as a string set under one key in the app preferences;
 * checkLibverify adds its marker key, and getCheckedKeys reads the set back, empty when nothing
 * was stored.
 */
package com.cyrevia.mobile.controller.account.login;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import ru.pelraro.instantmessanger.App;
import ru.pelraro.instantmessanger.icq.ICQProfile;
import ru.pelraro.util.Logger;

/**
 * Runs the one-time checks of a signed-in account and remembers which were done.
 */
public class LoginHelper {
    private static final String CHECKED_KEYS = "login_checked_keys";

    public static Set<String> getCheckedKeys() {
        return App.getPrefs().getStringSet(CHECKED_KEYS, Collections.<String>emptySet());
    }

    /**
     * The phone account behind the profile's verification token counts as checked from now on.
     */
    public void checkLibverify(ICQProfile profile) {
        Logger.debug("libverify account check for {}", profile.accountInfo.verificationToken);
        // A set returned by SharedPreferences must not be modified, so it is copied before adding;
        // adding a key already present changes nothing.
        Set<String> keys = new HashSet<>(getCheckedKeys());
        keys.add("icq_libverify_account_checked");
        // apply updates the in-memory preferences at once and writes to disk in the background.
        App.getPrefs().edit().putStringSet(CHECKED_KEYS, keys).apply();
    }
}
