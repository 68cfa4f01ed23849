/*
 * User snaps reply with snaps, persons, a friendly name, an official flag, and a final flag from
 * Gson key final. A SnapState created up front supplies the last viewed id, the next id and the
 * view count. Those getters therefore have an object to read unless parsing replaces state with
 * null.
 */
package ru.pelraro.jproto.wim.dto.response;

import com.google.gson.annotations.SerializedName;

import java.util.Collections;
import java.util.List;

import ru.pelraro.jproto.wim.dto.response.events.Snap;

public class GetUserSnapsResponse extends RobustoResponse {
    public static long UNKNOWN_SNAP_ID = -1;
    @SerializedName("final") private boolean isFinal;
    private String friendly;
    private boolean official;
    private List<Person> persons;
    private List<Snap> snaps;
    /**
     * The initializer block on this same line sets both lists to empty.
     */
    private SnapState state = new SnapState();{
        snaps = Collections.emptyList();
        persons = Collections.emptyList();
    }

    public String getFriendly() {
        return friendly;
    }

    public long getLastViewedSnapId() {
        return state.lastViewedSnapId;
    }

    public List<Person> getPersons() {
        return persons;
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
