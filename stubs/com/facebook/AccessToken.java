package com.facebook;

import java.util.Set;

/**
 * Stand-in for the Facebook SDK's sign-in token (not available): there is never a current token.
 */
public final class AccessToken {
    public String token;
    public Set<String> permissions;

    public static AccessToken getCurrentAccessToken() {
        return null;
    }

    public boolean isExpired() {
        return true;
    }
}
