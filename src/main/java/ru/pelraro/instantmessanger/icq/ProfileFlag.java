/*
 * One bit per constant in a profile's stored flag word.
 */
package ru.pelraro.instantmessanger.icq;

/**
 * Bits of a profile's stored flags.
 */
public enum ProfileFlag {
    SIGNED_IN,
    AUTO_CONNECT,
    FB_CONTACTS_IMPORTED;

    /**
     * The bit comes from the position, so SIGNED_IN is 1, AUTO_CONNECT is 2 and
     * FB_CONTACTS_IMPORTED is 4; reordering the constants changes what stored values mean.
     */
    final int mask = 1 << ordinal();
}
