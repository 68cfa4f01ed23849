/*
 * The builder's build makes a new InviteFragment, with no arguments, on every call.
 */
package com.cyrevia.mobile.client.invite;

/**
 * Builds the invite screen.
 */
public final class InviteFragments {
    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        public InviteFragment build() {
            return new InviteFragment();
        }
    }
}
