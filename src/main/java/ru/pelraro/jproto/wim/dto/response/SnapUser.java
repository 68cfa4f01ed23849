/*
 * Holds one user's snaps together with a friendly name, sn and official flag. View progress is
 * read through a SnapState that each instance creates for itself, so the view getters work before
 * any state is assigned.
 */
package ru.pelraro.jproto.wim.dto.response;

import java.util.Collections;
import java.util.List;

import ru.pelraro.jproto.wim.dto.response.events.Snap;

public class SnapUser {

    private String friendly, sn;
    private boolean official;

    /**
     * Immutable empty list until replaced, so getSnaps does not return null by default.
     */
    private List<Snap> snaps = Collections.emptyList();
    private SnapState state = new SnapState();

    public SnapUser() {
    }

    public String getFriendly() {
        return friendly;
    }

    /**
     * Reads through to state; starts as GetUserSnapsResponse.UNKNOWN_SNAP_ID.
     */
    public long getLastViewedSnapId() {
        return state.lastViewedSnapId;
    }

    public String getSn() {
        return sn;
    }

    public List<Snap> getSnaps() {
        return snaps;
    }

    public long getViewNextSnapId() {
        return state.viewNextSnapId;
    }

    public int getViews() {
        return state.views;
    }

    public boolean isOfficial() {
        return official;
    }
}
