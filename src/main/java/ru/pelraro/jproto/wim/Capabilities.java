/*
 * Holds two lists of ids, asserted and of interest. The constructor never leaves either list null,
 * so callers can iterate them without checks. CLIENT is the preset for this client, fromList wraps
 * a server list as asserted only, and joinCaps renders a list in comma form.
 */
package ru.pelraro.jproto.wim;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Capability ids a client asserts for itself and asks to hear about from others.
 */
public class Capabilities {
    /** Takes VoIP calls. */
    public static final String VOIP = "voip";
    /** Takes video in calls. */
    public static final String VIDEO = "video";
    /** What this client asserts at session start. */
    public static final Capabilities CLIENT = new Capabilities(Arrays.asList(VOIP, VIDEO), null);

    public final List<String> assertCaps;
    public final List<String> interestCaps;

    public Capabilities(List<String> assertCaps, List<String> interestCaps) {
        // A null list becomes an immutable empty list; a non-null list is kept by reference.
        this.assertCaps = assertCaps == null ? Collections.<String>emptyList() : assertCaps;
        this.interestCaps = interestCaps == null ? Collections.<String>emptyList() : interestCaps;
    }

    /**
     * A contact's capabilities as the server lists them (all asserted).
     */
    public static Capabilities fromList(List<String> caps) {
        // Copying the list means later changes to the caller's list do not reach this object.
        return new Capabilities(caps == null ? null : new ArrayList<>(caps), null);
    }

    /**
     * The ids joined with commas, as the session parameters take them.
     */
    public static String joinCaps(List<String> caps) {
        // For example, [voip, video] becomes "voip,video", and an empty list gives an empty
        // string.
        return String.join(",", caps);
    }
}
