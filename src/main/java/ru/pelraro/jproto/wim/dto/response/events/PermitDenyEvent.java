/*
 * Privacy lists: a mode string plus allowed, blocked, ignored and no-snap contact ids.
 */
package ru.pelraro.jproto.wim.dto.response.events;

import java.util.Collections;
import java.util.List;

public class PermitDenyEvent extends Event {
    private String pdMode;
    private List<String> allows;
    private List<String> blocks;
    private List<String> ignores;
    private List<String> nosnaps;

    public List<String> getIgnores() {
        // Replaces a missing list with an empty one and stores it, so this getter never returns
        // null.
        if (ignores == null)
            this.ignores = Collections.emptyList();
        return ignores;
    }

    public List<String> getNosnaps() {
        // Same null-to-empty replacement as getIgnores.
        if (nosnaps == null)
            this.nosnaps = Collections.emptyList();
        return nosnaps;
    }
}
