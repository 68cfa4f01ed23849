/*
 * builder returns a Builder with no settings, whose build makes a new ProfileFragment on every
 * call.
 */
package ru.pelraro.instantmessanger.flat.summary;

/**
 * Builds the profile screen.
 */
public final class ProfileFragments {
    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        public ProfileFragment build() {
            return new ProfileFragment();
        }
    }
}
