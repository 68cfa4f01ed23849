package com.facebook;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the Facebook SDK's sign-in token (not available): there is a current token only
 * when one was set; the tokens it holds do not expire.
 */
public final class AccessToken {
    private static AccessToken current;

    public String token;
    public Set<String> permissions;

    /**
     * applicationId and userId are dropped here, while the SDK's token keeps both.
     */
    public AccessToken(String accessToken, String applicationId, String userId, Collection<String> permissions) {
        this.token = accessToken;
        this.permissions = new HashSet<>(permissions);
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
    }

    public boolean isExpired() {
        return false;
    }
}
